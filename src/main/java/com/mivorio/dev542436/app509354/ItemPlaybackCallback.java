package com.mivorio.dev542436.app509354;

final class ItemPlaybackCallback
  implements TrackLoadListener
{

  @Override
public void onItemLoaded(ShoutcastInfo shoutcastinfo)
  {
    outerThis.applyLoadedItem(item, shoutcastinfo);
  }

  @Override
public void onItemError(String s, int i)
  {
    String message = "onError: " + i + " for: " + s;
    // Only codes -3 and -1 record s as lastError; other codes are dropped.
    switch(i)
    {
    case -3: 
    case -1: 
    	outerThis.lastError = s;
      break;
    }
  }

  ItemPlaybackCallback(Radio127545 radio127545, AudioItem audioitem)
  {
    outerThis = radio127545;
    item = audioitem;
  }

  final Radio127545 outerThis;

  final AudioItem item;
}
