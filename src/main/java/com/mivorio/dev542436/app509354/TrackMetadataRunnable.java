/*
 * Runs on Radio127500 to replace wait dialog 3 with track info dialog 2 for an item and its
 * Shoutcast status. It then passes the item's uri to differsFromLastHtml.
 */
package com.mivorio.dev542436.app509354;

final class TrackMetadataRunnable implements Runnable {
	final Radio127500 radio;
	final AudioItem item;
	final ShoutcastInfo result;

	TrackMetadataRunnable(Radio127500 radio, AudioItem item, ShoutcastInfo info) {
		this.radio = radio;
		this.item = item;
		this.result = info;
	}

	@Override
	public final void run() {
		// Dialog 3 is replaced by dialog 2 after the metadata is filled. The title is set from the
		// item id.
		radio.removeDialog(3);
		radio.setTrackInfo(item, this.result);
		// Scrolls back to the top so the dialog does not open at the previous track's offset.
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
		radio.differsFromLastHtml(item.getUri());
	}
}
