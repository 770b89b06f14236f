/*
 * Completes a track-info load on Radio127531. It closes dialog 3 and fills the track-info fields.
 * Title and description come from the item; artist, album and year come from the loaded info, or
 * are blank when it is null. Shoutcast stays empty. It then clears the task, resets the scroll and
 * shows dialog 2.
 */
package com.mivorio.dev542436.app509354;

final class RadioPlaylistLoadCallback2 implements TrackInfoCallback3 {

	final Radio127531 radio;
	final AudioItem item;

	RadioPlaylistLoadCallback2(Radio127531 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onInfoLoaded(TrackInfo info) {
		radio.removeDialog(3);
		Radio127531.clearPendingTrackItem(radio);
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
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		Radio127531.resetTrackInfoScroll(radio);
		radio.showingTrackInfo = true;
		Radio127531.clearTrackInfoTask(radio);
		radio.showDialog(2);
	}


}
