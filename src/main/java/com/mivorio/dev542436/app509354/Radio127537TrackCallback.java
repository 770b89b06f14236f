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
    public final void onError(String s, int i)
    {
        String s1 = (new StringBuilder("onError: ")).append(i).append(" for: ").append(s).toString();
        // Only codes -1 and -3 keep the failing input in lastBad7Html; every other code is ignored.
        switch(i){
        case 0:
        case 2:
        default:
            return;

        case AsyncLoader.ERROR_HTTP: 
        case AsyncLoader.ERROR_NOT_SHOUTCAST: 
            radio.lastBad7Html = s;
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
