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
        // Only codes -1 and -3 keep the failing input in lastBad7Html; every other code is ignored.
        switch(errorCode){
        case 0:
        case 2:
        default:
            return;

        case AsyncLoader.ERROR_HTTP: 
        case AsyncLoader.ERROR_NOT_SHOUTCAST: 
            radio.lastBad7Html = url;
            return;
        }
    }

    private final AudioItem audioItem;
    private final Radio127537 radio;

    Radio127537TrackCallback(Radio127537 radio_127537, AudioItem audioitem)
    {
        radio = radio_127537;
        audioItem = audioitem;
    }
}// class Radio127537TrackCallback
