/*
 * Swaps the wait dialog for the track info dialog: removeDialog(3) discards the wait dialog and
 * applyTrackInfo fills the fields. showingTrackInfo is set before showDialog(2), so the flag is
 * already true while the dialog is built.
 */
package com.mivorio.dev542436.app509354;

/**
 * Shows Radio127536's track info dialog 2 for an item and its stream info (empty info leaves the
 * stream section out): the wait dialog 3 is closed and the scroll offset is reset.
 */
final class Radio127536ShowTrackInfoRunnable implements Runnable {
	final Radio127536 radio;
	final AudioItem item;
	final ShoutcastInfo info;

	Radio127536ShowTrackInfoRunnable(Radio127536 radio, AudioItem item, ShoutcastInfo info) {
		this.radio = radio;
		this.item = item;
		this.info = info;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		radio.applyTrackInfo(item, info);
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
