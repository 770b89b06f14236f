/*
 * Receives the loaded info for one item and opens dialog 2 in place of dialog 3. Title and
 * description come from the item; artist, album and year come from the info. The stream field is
 * blanked, the scroll offset is reset to 0, and the pending item and trackInfoTask are set to
 * null.
 */
package com.mivorio.dev542436.app509354;

final class Radio127534TrackInfoCallback implements TrackInfoCallback3
{
	final Radio127534 radio;
	final AudioItem item;
	
	Radio127534TrackInfoCallback(Radio127534 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

 	@Override
     public final void onInfoLoaded(TrackInfo info)
     {
     	radio.removeDialog(3);
         radio.pendingTrackItem = null;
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
         
         radio.trackInfoShoutcast = "";
         radio.trackInfoDescription = item.getDescription();
         radio.trackInfoScrollY = 0;
         radio.showingTrackInfo = true;
         // trackInfoTask is dropped only after every field is filled, just before the dialog is
         // shown.
         radio.trackInfoTask = null;
         radio.showDialog(2);
     }
}
