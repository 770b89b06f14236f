/*
 * Callback that turns a finished tag read into the track info dialog, falling back to blank tag
 * fields on a null result.
 */
package com.mivorio.dev542436.app509354;

/**
 * Told the tags of the track file Radio127535 shows track info for: fills the dialog's fields
 * (artist, album and year empty when the file could not be read) and replaces the wait dialog 3
 * with dialog 2.
 */
final class FileInfoListener implements TrackInfoCallback3 {
	final Radio127535 radio;
	final AudioItem item;

	FileInfoListener(Radio127535 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onInfoLoaded(TrackInfo info) {
		radio.removeDialog(3);
		// The request is done, so both pending references are cleared here (the task further down)
		// before the dialog appears.
		radio.pendingTrack = null;
		radio.trackInfoTitle = item.getTitle();
		if (info != null) {
			radio.trackInfoArtist = info.getArtist();
			radio.trackInfoAlbum = info.getAlbum();
			radio.trackInfoYear = info.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		// Cleared in both branches so a value left by an earlier track does not show.
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		// Resets the saved scroll position to 0 for the new track.
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.pendingTask = null;
		radio.showDialog(2);
	}
}
