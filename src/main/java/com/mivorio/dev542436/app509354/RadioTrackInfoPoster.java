/*
 * Carries a stream item and its Shoutcast status to a later run on the screen.
 */
package com.mivorio.dev542436.app509354;

/** Shows the track info dialog for an item with its stream's Shoutcast status. */
final class RadioTrackInfoPoster implements Runnable {
	final Radio127507 radio;
	final AudioItem item;
	final ShoutcastInfo info;

	RadioTrackInfoPoster(Radio127507 radio, AudioItem item, ShoutcastInfo info) {
		this.radio = radio;
		this.item = item;
		this.info = info;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		// setTrackInfo fills the fields from the item and status. The scroll offset is reset after
		// it, so the dialog opens at the top.
		radio.setTrackInfo(item, info);
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
