/*
 * Opens dialog 2 for an item without loaded metadata. It closes dialog 3, clears the pending item
 * and task, and takes title and description from the item. Artist, album, year and Shoutcast are
 * left blank, and the scroll starts at the top.
 */
package com.mivorio.dev542436.app509354;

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
		radio.gettingItem = null;
		radio.trackInfoTask = null;
		radio.trackTitle = item.getTitle();
		radio.trackArtist = "";
		radio.trackAlbum = "";
		radio.trackYear = "";
		radio.trackShoutcast = "";
		radio.trackDescription = item.getDescription();
		radio.scrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}

}
