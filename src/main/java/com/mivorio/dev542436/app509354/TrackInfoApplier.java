/*
 * Runs on Radio127539 to swap the wait dialog for the track info dialog. It fills the fields
 * through the static fillTrackInfo, resets the scroll, marks the screen as showing track info,
 * then shows dialog 2.
 */
package com.mivorio.dev542436.app509354;

/**
 * Shows Radio127539's track info dialog 2 for an item and its stream info (empty info leaves the
 * stream section out): the wait dialog 3 is closed and the scroll offset is reset.
 */
final class TrackInfoApplier implements Runnable {
	final Radio127539 radio;
	final AudioItem item;
	final ShoutcastInfo info;

	TrackInfoApplier(Radio127539 radio, AudioItem item, ShoutcastInfo info) {
		this.radio = radio;
		this.item = item;
		this.info = info;
	}

	@Override
	public final void run() {
		// removeDialog drops the wait dialog's kept instance, not only its window, so a later
		// showDialog(3) builds it anew.
		radio.removeDialog(3);
		Radio127539.fillTrackInfo(radio, item, info);
		Radio127539.resetTrackInfoScroll(radio);
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
