package com.mivorio.dev542436.app509354;

/**
 * Passes loaded Shoutcast info for the one audio item given at construction on to the radio
 * screen.
 */
final class Radio127538TrackCallback
    implements TrackLoadListener
{

    @Override
    public final void onTrackLoaded(ShoutcastInfo shoutcastinfo)
    {
        radio.showTrackInfo(audioItem, shoutcastinfo);
    }

    @Override
    public final void onError(String url, int errorCode)
    {
        String message = (new StringBuilder("onError: ")).append(errorCode).append(" for: ").append(url).toString();
        // Only codes -1 and -3 keep the failing input in lastHtml; every code then shows the info
        // without stream data, as for a URL that failed before.
        switch(errorCode){
        case 0:
        case 2:
        default:
            break;

        case AsyncLoader.ERROR_HTTP: 
        case AsyncLoader.ERROR_NOT_SHOUTCAST: 
            radio.lastHtml = url;
            break;
        }
        radio.showTrackInfo(audioItem, ShoutcastInfo.empty());
    }

    private final AudioItem audioItem;
    private final Radio127538 radio;

    Radio127538TrackCallback(Radio127538 radio_127538, AudioItem audioitem)
    {
        radio = radio_127538;
        audioItem = audioitem;
    }
}// class Radio127538TrackCallback
