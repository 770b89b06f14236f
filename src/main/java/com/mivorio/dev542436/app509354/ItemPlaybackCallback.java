package com.mivorio.dev542436.app509354;

final class ItemPlaybackCallback
  implements TrackLoadListener
{

  @Override
public void onTrackLoaded(ShoutcastInfo shoutcastinfo)
  {
    outerThis.fetchTrackInfo(item, shoutcastinfo);
  }

  @Override
public void onError(String url, int errorCode)
  {
    String message = "onError: " + errorCode + " for: " + url;
    // Only codes -3 and -1 record url as pendingHtml; the info is then shown without stream
    // data, as for a URL that failed before.
    switch(errorCode)
    {
    case AsyncLoader.ERROR_HTTP: 
    case AsyncLoader.ERROR_NOT_SHOUTCAST: 
    	outerThis.pendingHtml = url;
      break;
    }
    outerThis.fetchTrackInfo(item, ShoutcastInfo.empty());
  }

  ItemPlaybackCallback(Radio127545 radio127545, AudioItem audioitem)
  {
    outerThis = radio127545;
    item = audioitem;
  }

  final Radio127545 outerThis;

  final AudioItem item;
}
