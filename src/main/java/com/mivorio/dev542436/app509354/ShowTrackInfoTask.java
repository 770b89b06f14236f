/*
 * Ends a Radio127519 track-info fetch without loaded info. It clears pendingItem and
 * trackInfoTask, takes only title and description from the item, blanks the other fields and shows
 * the info dialog.
 */
package com.mivorio.dev542436.app509354;

final class ShowTrackInfoTask implements Runnable {
	final Radio127519 radio;
	final AudioItem item;
	ShowTrackInfoTask(Radio127519 activity, AudioItem audioItem) {
		radio = activity;
		item = audioItem;
	}
	@Override
	public final void run() {
		// Dialog 3: fetching track info, dialog 2: track info
		radio.removeDialog(3);
		radio.pendingItem = null;
		radio.trackInfoTask = null;
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		// With 0 stored, ScrollToPositionTask3 scrolls the info dialog to its top.
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
