/*
 * Receives loaded tag info for one item and shows it in dialog 2 of Radio127546, after removing
 * dialog 3 and clearing pendingItem and loadTask. The title and description always come from the
 * item. Artist, album and year come from the tag info, or are blank when it is null. The Shoutcast
 * text is blanked and the scroll offset is reset to 0.
 */
package com.mivorio.dev542436.app509354;

final class AltItemInfoCallback
  implements TrackInfoCallback3
{

  @Override
public void onInfoLoaded(TrackInfo trackinfo)
  {
    outerThis.removeDialog(3);
    outerThis.pendingItem = null;
    outerThis.trackInfoTitle = item.getTitle();
    if(trackinfo != null)
    {
    	outerThis.trackInfoArtist = trackinfo.getArtist();
    	outerThis.trackInfoAlbum = trackinfo.getAlbum();
    	outerThis.trackInfoYear = trackinfo.getYear();
    } else
    {
    	outerThis.trackInfoArtist = "";
    	outerThis.trackInfoAlbum = "";
    	outerThis.trackInfoYear = "";
    }
    outerThis.trackInfoShoutcast = "";
    outerThis.trackInfoDescription = item.getDescription();
    outerThis.trackInfoScrollY = 0;
    outerThis.showingTrackInfo = true;
    outerThis.loadTask = null;
    outerThis.showDialog(2);
  }

  AltItemInfoCallback(Radio127546 radio127546, AudioItem audioitem)
  {
    outerThis = radio127546;
    item = audioitem;
  }

  final Radio127546 outerThis;

  final AudioItem item;
}
