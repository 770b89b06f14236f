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
public void onError(String url, int errorCode)
  {
    String message = "onError: " + errorCode + " for: " + url;
    // Only codes -3 and -1 record url as lastHtml; the info is then shown without stream data,
    // as for a URL that failed before.
    switch(errorCode)
    {
    case AsyncLoader.ERROR_HTTP: 
    case AsyncLoader.ERROR_NOT_SHOUTCAST: 
    	outerThis.lastHtml = url;
      break;
    }
    outerThis.loadTrackInfo(item, ShoutcastInfo.empty());
  }

  AltItemPlaybackCallback(Radio127546 radio127546, AudioItem audioitem)
  {
    outerThis = radio127546;
    item = audioitem;
  }

  final Radio127546 outerThis;

  final AudioItem item;
}
