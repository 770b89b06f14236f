package com.mivorio.dev542436.app509354;

/**
 * Shows dialog 2 with only title and description. Artist, album, year and stream fields are cleared so no
 * values from the last track remain.
 */
final class ItemReadyRunnable implements Runnable {
	final Radio127499 radio;
	final AudioItem item;

	ItemReadyRunnable(Radio127499 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		Radio127499.clearTrackInfoItem(radio);
		Radio127499.clearTrackInfoLoadTask(radio);
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		Radio127499.resetTrackInfoScroll(radio);
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
