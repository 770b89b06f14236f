/*
 * Finishes a track-info load for one item. It closes dialog 3, clears the pending item and task,
 * and takes title and description from the item. Artist, album and year come from the info, or are
 * blank when it is null. It then resets the scroll and opens dialog 2.
 */
package com.mivorio.dev542436.app509354;

final class RadioPlaylistLoadCallback implements TrackInfoCallback3 {

	final Radio127530 radio;
	final AudioItem item;
	
	RadioPlaylistLoadCallback(Radio127530 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onInfoLoaded(TrackInfo info) {
		radio.removeDialog(3);
		radio.gettingItem = null;
		radio.trackTitle = item.getTitle();
		if (info != null) {
			radio.trackArtist = info.getArtist();
			radio.trackAlbum = info.getAlbum();
			radio.trackYear = info.getYear();
		} else {
			radio.trackArtist = "";
			radio.trackAlbum = "";
			radio.trackYear = "";
		}
		radio.trackShoutcast = "";
		radio.trackDescription = item.getDescription();
		radio.scrollY = 0;
		radio.showingTrackInfo = true;
		radio.trackInfoTask = null;
		radio.showDialog(2);
	}


}
