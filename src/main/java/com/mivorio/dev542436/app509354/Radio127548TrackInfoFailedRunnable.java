/*
 * Fallback path of a track info lookup: it ends the pending lookup and shows the info dialog with
 * blank tags.
 */
package com.mivorio.dev542436.app509354;

/**
 * Shows Radio127548's track info dialog with the item's title and description alone, when its
 * file could not be opened for its tags.
 */
final class Radio127548TrackInfoFailedRunnable implements Runnable {
	final Radio127548 radio;
	final AudioItem item;

	Radio127548TrackInfoFailedRunnable(Radio127548 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		// Both are cleared, so a later cancel of the progress dialog finds no task to stop.
		radio.mPendingItem = null;
		radio.currentTask = null;
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		// The new info opens at the top of its scroll view.
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
