/*
 * Presents an item's loaded Shoutcast metadata on Radio127532. It closes dialog 3, fills the track
 * info, resets the scroll and opens dialog 2, then runs checkNewHtml with the item's URI.
 */
package com.mivorio.dev542436.app509354;

final class RadioItemPlayRunnable2 implements Runnable {
	final Radio127532 radio;
	final AudioItem item;
	final ShoutcastInfo result;
	
	RadioItemPlayRunnable2(Radio127532 radio, AudioItem item,
			ShoutcastInfo result) {
		this.radio = radio;
		this.item = item;
		this.result = result;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		Radio127532.fillTrackInfo(radio, item, result);
		Radio127532.resetTrackInfoScroll(radio);
		radio.showingTrackInfo = true;
		radio.showDialog(2);
		Radio127532.checkNewHtml(radio, item.getUri());
	}

}
