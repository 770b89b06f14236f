/*
 * Fallback for Radio127507 when a file's tags could not be read.
 */
package com.mivorio.dev542436.app509354;

/** A file whose tags could not be read: the track info dialog shows its title and description. */
final class RadioTrackInfoFailure implements Runnable {
	final Radio127507 radio;
	final AudioItem item;

	RadioTrackInfoFailure(Radio127507 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run() {
		// Progress dialog 3 is removed before dialog 2 is shown.
		radio.removeDialog(3);
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		// Blank tag fields and an offset of 0 show the item's info from the top.
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
