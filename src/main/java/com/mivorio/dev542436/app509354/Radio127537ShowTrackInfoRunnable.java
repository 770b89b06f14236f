/*
 * A runnable that, when run, replaces the wait dialog 3 with the track info dialog 2, after
 * filling it for one item and that item's Shoutcast info.
 */
package com.mivorio.dev542436.app509354;

/**
 * Shows Radio127537's track info dialog 2 for an item and its stream info (empty info leaves the
 * stream section out): the wait dialog 3 is closed and the scroll offset is reset.
 */
final class Radio127537ShowTrackInfoRunnable implements Runnable {
	final Radio127537 radio;
	final AudioItem item;
	final ShoutcastInfo info;

	Radio127537ShowTrackInfoRunnable(Radio127537 radio, AudioItem item, ShoutcastInfo info) {
		this.radio = radio;
		this.item = item;
		this.info = info;
	}

	@Override
	public final void run() {
		// Dialog 3 is removed before the info is filled and dialog 2 is requested, so the wait
		// dialog does not stay behind the result.
		radio.removeDialog(3);
		Radio127537.setTrackInfo(radio, item, info);
		Radio127537.resetTrackInfoScroll(radio);
		// The flag is set before showDialog(2) and stays true until a listener clears it.
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
