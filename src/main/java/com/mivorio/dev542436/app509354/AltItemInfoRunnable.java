/*
 * Shows dialog 2 for an item without loaded tag info. It removes dialog 3, clears pendingItem and
 * loadTask, and fills the title and description from the item. It blanks artist, album, year and
 * the Shoutcast text, resets the scroll offset to 0 and sets showingTrackInfo.
 */
package com.mivorio.dev542436.app509354;

final class AltItemInfoRunnable
  implements Runnable
{

  @Override
public void run()
  {
    outerThis.removeDialog(3);
    outerThis.pendingItem = null;
    outerThis.loadTask = null;
    outerThis.trackInfoTitle = item.getTitle();
    outerThis.trackInfoArtist = "";
    outerThis.trackInfoAlbum = "";
    outerThis.trackInfoYear = "";
    outerThis.trackInfoShoutcast = "";
    outerThis.trackInfoDescription = item.getDescription();
    outerThis.trackInfoScrollY = 0;
    outerThis.showingTrackInfo = true;
    outerThis.showDialog(2);
  }

  AltItemInfoRunnable(Radio127546 radio127546, AudioItem audioitem)
  {
    outerThis = radio127546;
    item = audioitem;
  }

  final Radio127546 outerThis;

  final AudioItem item;
}
