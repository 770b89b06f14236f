/*
 * Copies the loaded tags into Radio127539's trackInfo fields, then switches from the wait dialog
 * to the info dialog.
 */
package com.mivorio.dev542436.app509354;

/**
 * Told the tags of the track file Radio127539 shows track info for: fills the dialog's fields
 * (artist, album and year empty when the file could not be read) and replaces the wait dialog 3
 * with dialog 2.
 */
final class AudioCallback implements TrackInfoCallback3 {
	final Radio127539 radio;
	final AudioItem item;

	AudioCallback(Radio127539 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onInfoLoaded(TrackInfo info) {
		// removeDialog discards the wait dialog rather than only hiding it, so onCreateDialog
		// builds it fresh the next time.
		radio.removeDialog(3);
		Radio127539.clearGettingItem(radio);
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
		// The Shoutcast text is emptied because a track file carries no stream status.
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		Radio127539.resetTrackInfoScroll(radio);
		radio.showingTrackInfo = true;
		Radio127539.clearTrackInfoTask(radio);
		// Every field is set before showDialog, so dialog 2 is filled with this track's values.
		radio.showDialog(2);
	}
}
