/*
 * Runs for an item whose tag info is not used. Before the dialog opens, it removes dialog 3 and
 * clears pendingItem and metadataTask, so nothing is left marked as loading. The scroll offset is
 * reset to 0 and showingTrackInfo is set before showDialog(2) is called.
 */
package com.mivorio.dev542436.app509354;

/**
 * Shows dialog 2 with just the item's title and description; every other field is blanked.
 */
final class ItemInfoRunnable
  implements Runnable
{

  @Override
public void run()
  {
    outerThis.removeDialog(3);
    outerThis.pendingItem = null;
    outerThis.metadataTask = null;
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

  ItemInfoRunnable(Radio127545 radio127545, AudioItem audioitem)
  {
    outerThis = radio127545;
    item = audioitem;
  }

  final Radio127545 outerThis;

  final AudioItem item;
}
