/*
 * Receives the outcome of a track-info load for one item and passes it to radio.showTrackInfo.
 * Success passes the loaded ShoutcastInfo, and an error passes ShoutcastInfo.empty().
 */
package com.mivorio.dev542436.app509354;

final class RadioPlaybackListener2
    implements TrackLoadListener
{

    final Radio127526 radio;
    final AudioItem item;


    RadioPlaybackListener2(Radio127526 radio127526, AudioItem audioitem)
    {
        radio = radio127526;
        item = audioitem;
    }

    @Override
    public final void onTrackLoaded(ShoutcastInfo shoutcastinfo)
    {
        radio.showTrackInfo(item, shoutcastinfo);
    }

    @Override
    public final void onError(String url, int errorCode)
    {
        String message = "onError: " + errorCode + " for: " + url;
        // Only the not-Shoutcast and HTTP error codes store url in lastHtml; other codes leave it
        // unchanged.
        switch(errorCode)
        {
        case AsyncLoader.ERROR_NOT_SHOUTCAST:
        case AsyncLoader.ERROR_HTTP:
            radio.lastHtml = url;
            break;
        }
        radio.showTrackInfo(item, ShoutcastInfo.empty());
    }
}
