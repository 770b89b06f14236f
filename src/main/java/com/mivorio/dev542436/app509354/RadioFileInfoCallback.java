/*
 * Radio127507's tag callback: it ends the lookup, fills the screen's track info fields and opens
 * dialog 2.
 */
package com.mivorio.dev542436.app509354;

/** Fills the track info dialog from a file's tags and shows it. */
final class RadioFileInfoCallback implements TrackInfoCallback3 {
	final Radio127507 radio;
	final AudioItem item;

	RadioFileInfoCallback(Radio127507 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onInfoLoaded(TrackInfo info) {
		radio.removeDialog(3);
		radio.pendingItem = null;
		radio.trackInfoTitle = item.getTitle();
		// A null info gives blank artist, album and year. Title and description always come from
		// the item.
		radio.trackInfoArtist = info != null ? info.getArtist() : "";
		radio.trackInfoAlbum = info != null ? info.getAlbum() : "";
		radio.trackInfoYear = info != null ? info.getYear() : "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		// loadTask is cleared before showDialog, so the progress cancel listener will find nothing
		// to stop.
		radio.loadTask = null;
		radio.showDialog(2);
	}
}
