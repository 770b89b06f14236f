package com.mivorio.dev542436.app509354;

/**
 * Opens the track-info dialog with only the item's title and description. Artist, album, year and
 * metadata stay empty.
 */
final class Radio127534ShowTrackInfoTask2 implements Runnable
{
	final Radio127534 radio;
	final AudioItem item;
	
	Radio127534ShowTrackInfoTask2(Radio127534 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}
	
	@Override
	public final void run()
	{
		radio.removeDialog(3);
		radio.pendingTrackItem = null;
	 	// The pending task is dropped right after clearing, before the fields are filled.
	 	radio.trackInfoTask = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
	}
}
