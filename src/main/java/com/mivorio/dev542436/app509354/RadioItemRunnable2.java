/*
 * Shows dialog 2 on Radio127531 for an item whose metadata was not loaded. It closes dialog 3 and
 * clears the pending item and task. It then sets title and description from the item, blanks
 * artist, album, year and Shoutcast, and resets the scroll.
 */
package com.mivorio.dev542436.app509354;

final class RadioItemRunnable2 implements Runnable {
	final Radio127531 radio;
	final AudioItem item;
	
	RadioItemRunnable2(Radio127531 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		Radio127531.clearPendingTrackItem(radio);
		Radio127531.clearTrackInfoTask(radio);
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		Radio127531.resetTrackInfoScroll(radio);
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}

}
