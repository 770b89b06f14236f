/*
 * Swaps dialog 3 for dialog 2 once stream data is ready. setTrackInfo fills the fields from the
 * item and its Shoutcast info. The scroll offset is reset and showingTrackInfo is set before the
 * dialog opens, and the track title is then taken from the item.
 */
package com.mivorio.dev542436.app509354;

final class AltPlaybackStartRunnable implements Runnable
{

  @Override
  public void run()
  {
    // loading dialog
    outerThis.removeDialog(3);

    outerThis.setTrackInfo(item, icy);

    outerThis.trackInfoScrollY = 0;
    outerThis.showingTrackInfo = true;
    // track info dialog
    outerThis.showDialog(2);
    outerThis.setTrackTitle(item.getTitle());
  }

  AltPlaybackStartRunnable(Radio127546 radio127546, AudioItem audioitem, ShoutcastInfo shoutcastinfo)
  {
    outerThis = radio127546;
    item = audioitem;
    icy = shoutcastinfo;
  }

  final Radio127546 outerThis;

  final AudioItem item;

  final ShoutcastInfo icy;
}
