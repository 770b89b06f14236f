/*
 * Result side of a tag lookup: it swaps the progress dialog for the info dialog, dialog 2.
 */
package com.mivorio.dev542436.app509354;

/**
 * Shows a track file's tags in Radio127548's track info dialog; without tags the artist, album
 * and year are left blank.
 */
final class Radio127548TrackInfoListener implements TrackInfoCallback3 {
	final Radio127548 radio;
	final AudioItem item;

	Radio127548TrackInfoListener(Radio127548 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onInfoLoaded(TrackInfo info) {
		radio.removeDialog(3);
		// Clearing mPendingItem here and currentTask below ends the lookup, so a cancel of dialog
		// 3 has nothing left to stop.
		radio.mPendingItem = null;
		radio.trackInfoTitle = item.getTitle();
		// A null info, which RemoteFileTask gives for an unreadable file, leaves artist, album and
		// year blank.
		radio.trackInfoArtist = info != null ? info.getArtist() : "";
		radio.trackInfoAlbum = info != null ? info.getAlbum() : "";
		radio.trackInfoYear = info != null ? info.getYear() : "";
		// File tracks carry no Shoutcast status, so that field is emptied.
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.currentTask = null;
		radio.showDialog(2);
	}
}
