/*
 * Captures the screen, the item and its stream info at construction, so all the work waits until
 * run.
 */
package com.mivorio.dev542436.app509354;

/**
 * Shows dialog 2 for a live stream: the progress dialog 3 is closed, the fields are filled from
 * the stream's Shoutcast info (empty info leaves the stream section out) and the scroll offset is
 * reset.
 */
final class Radio127499TrackInfoRunnable implements Runnable {
	final Radio127499 radio;
	final AudioItem item;
	final ShoutcastInfo info;

	Radio127499TrackInfoRunnable(Radio127499 radio, AudioItem item, ShoutcastInfo info) {
		this.radio = radio;
		this.item = item;
		this.info = info;
	}

	@Override
	public final void run() {
		// The progress dialog is removed first so it is not left open behind the info dialog.
		radio.removeDialog(3);
		Radio127499.fillStreamTrackInfo(radio, item, info);
		Radio127499.resetTrackInfoScroll(radio);
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
