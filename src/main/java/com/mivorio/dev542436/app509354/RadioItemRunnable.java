package com.mivorio.dev542436.app509354;

/**
 * Shows dialog 2 with only the item's title and description; artist, album, year and Shoutcast
 * text are blanked.
 */
final class RadioItemRunnable implements Runnable {
	final Radio127530 radio;
	final AudioItem item;
	
	RadioItemRunnable(Radio127530 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		Radio127530.stopTrackInfoLoading(radio);
		Radio127530.resetTrackInfoLoader(radio);
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		Radio127530.prepareTrackInfoDialog(radio);
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}

}
