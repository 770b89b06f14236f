/*
 * Shows loaded Shoutcast metadata for an item. It closes dialog 3, applies the metadata and resets
 * the scroll, marks track info as showing and opens dialog 2, then checks the item's URI for new
 * HTML.
 */
package com.mivorio.dev542436.app509354;

final class RadioItemPlayRunnable implements Runnable {
	final Radio127531 radio;
	final AudioItem item;
	final ShoutcastInfo result;
	
	RadioItemPlayRunnable(Radio127531 radio, AudioItem item,
			ShoutcastInfo result) {
		this.radio = radio;
		this.item = item;
		this.result = result;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		Radio127531.applyTrackMetadata(radio, item, result);
		Radio127531.resetTrackInfoScroll(radio);
		radio.showingTrackInfo = true;
		radio.showDialog(2);
		Radio127531.checkNewHtml(radio, item.getUri());
	}

}
