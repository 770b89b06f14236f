/*
 * Runs once track info for one item has loaded. It closes the fetching dialog, fills Radio127520's
 * track-info fields and shows the info dialog.
 */
package com.mivorio.dev542436.app509354;

final class ShowTrackInfoCallbackAlt implements TrackInfoCallback3 {
	final Radio127520 radio;
	final AudioItem item;
	ShowTrackInfoCallbackAlt(Radio127520 activity, AudioItem audioItem) {
		radio = activity;
		item = audioItem;
	}
	@Override
	public final void onInfoLoaded(TrackInfo trackInfo) {
		// Dialog 3: fetching track info, dialog 2: track info
		radio.removeDialog(3);
		radio.pendingItem = null;
		radio.trackInfoTitle = item.getTitle();
		// A null trackInfo blanks artist, album and year instead of failing. The shoutcast field
		// is blanked in every case.
		if (trackInfo != null) {
			radio.trackInfoArtist = trackInfo.getArtist();
			radio.trackInfoAlbum = trackInfo.getAlbum();
			radio.trackInfoYear = trackInfo.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		// fetchTask is cleared here, as ApplyTrackInfoTask also does, which marks the fetch as
		// finished.
		radio.fetchTask = null;
		radio.showDialog(2);
	}
}
