/*
 * Receives the loaded info for one item and opens dialog 2 in place of dialog 3. Title and
 * description come from the item; artist, album and year come from the info. The pending item and
 * pending task are cleared, and the scroll position is reset.
 */
package com.mivorio.dev542436.app509354;

final class Radio127533TrackInfoCallback implements TrackInfoCallback3
{
	final Radio127533 radio;
	final AudioItem item;
	
	Radio127533TrackInfoCallback(Radio127533 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

 	@Override
     public final void onInfoLoaded(TrackInfo info)
     {
     	radio.removeDialog(3);
     	Radio127533.clearPendingItem(radio); 
     	radio.trackInfoTitle = item.getTitle();
         // A null result still opens the dialog, with empty artist, album and year. Title and
         // description always come from the item.
         if (info != null)
         {
             radio.trackInfoArtist = info.getArtist();
             radio.trackInfoAlbum = info.getAlbum();
             radio.trackInfoYear = info.getYear();
         }
         else
         {
        	 radio.trackInfoArtist = "";
        	 radio.trackInfoAlbum = "";
        	 radio.trackInfoYear = "";
         }
         
         // The stream metadata field is always blanked here, even if an earlier dialog had filled
         // it.
         radio.trackInfoShoutcast = "";
         radio.trackInfoDescription = item.getDescription();
         Radio127533.resetTrackInfoScroll(radio);
         radio.showingTrackInfo = true;
         Radio127533.clearPendingTask(radio);
         radio.showDialog(2);
     }
}
