/*
 * Runnable that fills the track info fields from the item alone and swaps the wait dialog for the
 * info dialog.
 */
package com.mivorio.dev542436.app509354;

/**
 * Shows Radio127539's track info dialog 2 for an item whose file could not be opened: title and
 * description only, with the other fields cleared so nothing of the last track remains.
 */
final class ErrorPoster implements Runnable {
	final Radio127539 radio;
	final AudioItem item;

	ErrorPoster(Radio127539 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run() {
		// Removing dialog 3 before showDialog(2) means the wait dialog does not outlive the
		// request.
		radio.removeDialog(3);
		radio.trackInfoTitle = item.getTitle();
		// Blanked rather than left as they were, since these fields are shared with every earlier
		// track.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		Radio127539.resetTrackInfoScroll(radio);
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
