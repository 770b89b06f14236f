package com.mivorio.dev542436.app509354;

final class AltItemPlaybackCallback
  implements TrackLoadListener
{

  @Override
public void onTrackLoaded(ShoutcastInfo shoutcastinfo)
  {
    outerThis.loadTrackInfo(item, shoutcastinfo);
  }

  @Override
public void onError(String s, int i)
  {
    String message = "onError: " + i + " for: " + s;
    // Only codes -3 and -1 record s as lastHtml; other codes are dropped.
    switch(i)
    {
    case AsyncLoader.ERROR_HTTP: 
    case AsyncLoader.ERROR_NOT_SHOUTCAST: 
    	outerThis.lastHtml = s;
      break;
    }
  }

  AltItemPlaybackCallback(Radio127546 radio127546, AudioItem audioitem)
  {
    outerThis = radio127546;
    item = audioitem;
  }

  final Radio127546 outerThis;

  final AudioItem item;
}
