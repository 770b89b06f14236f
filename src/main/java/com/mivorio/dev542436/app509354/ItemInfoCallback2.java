/*
 * When track info finishes loading, swaps loading dialog 3 for info dialog 2 and fills the
 * screen's track fields from the item and the loaded info.
 */
package com.mivorio.dev542436.app509354;

final class ItemInfoCallback2 implements TrackInfoCallback3 {
	final Radio127499 radio;
	final AudioItem item;

	ItemInfoCallback2(Radio127499 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onInfoLoaded(TrackInfo info) {
		radio.removeDialog(3);
		Radio127499.clearTrackInfoItem(radio);
		radio.trackInfoTitle = item.getTitle();
		// A null info sets artist, album and year to empty strings so no values from the last
		// track remain; the stream field is cleared in both cases.
		if (info != null) {
			radio.trackInfoArtist = info.getArtist();
			radio.trackInfoAlbum = info.getAlbum();
			radio.trackInfoYear = info.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}

		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		Radio127499.resetTrackInfoScroll(radio);
		radio.showingTrackInfo = true;
		Radio127499.clearTrackInfoLoadTask(radio);
		radio.showDialog(2);
	}
}
