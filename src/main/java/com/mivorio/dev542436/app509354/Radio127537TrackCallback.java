package com.mivorio.dev542436.app509354;

/**
 * Passes loaded Shoutcast info for the one audio item given at construction on to the radio
 * screen.
 */
final class Radio127537TrackCallback
    implements TrackLoadListener
{

    @Override
    public final void onTrackLoaded(ShoutcastInfo shoutcastinfo)
    {
        Radio127537.deliverTrackInfo(radio, audioItem, shoutcastinfo);
    }

    @Override
    public final void onError(String url, int errorCode)
    {
        String message = (new StringBuilder("onError: ")).append(errorCode).append(" for: ").append(url).toString();
        // Only codes -1 and -3 keep the failing input in lastBad7Html; every code then shows the
        // info without stream data, as for a URL that failed before.
        switch(errorCode){
        case 0:
        case 2:
        default:
            break;

        case AsyncLoader.ERROR_HTTP: 
        case AsyncLoader.ERROR_NOT_SHOUTCAST: 
            radio.lastBad7Html = url;
            break;
        }
        Radio127537.deliverTrackInfo(radio, audioItem, ShoutcastInfo.empty());
    }

    private final AudioItem audioItem;
    private final Radio127537 radio;

    Radio127537TrackCallback(Radio127537 radio_127537, AudioItem audioitem)
    {
        radio = radio_127537;
        audioItem = audioitem;
    }
}// class Radio127537TrackCallback
