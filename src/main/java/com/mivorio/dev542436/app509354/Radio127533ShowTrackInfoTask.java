/*
 * Replaces dialog 3 with dialog 2, filled only with the item's title and description. Artist,
 * album, year and stream fields are blanked, and the info scroll position is reset.
 */
package com.mivorio.dev542436.app509354;

final class Radio127533ShowTrackInfoTask implements Runnable
{
	final Radio127533 radio;
	final AudioItem item;
	
	Radio127533ShowTrackInfoTask(Radio127533 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}
	
	@Override
	public final void run()
	{
		radio.removeDialog(3);
		Radio127533.clearPendingItem(radio);
	 	// The pending task is cleared too, before the fields are filled.
	 	Radio127533.clearPendingTask(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio127533.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
	}
}
