package com.mivorio.dev542436.app509354;

final class RadioPlaybackListener implements TrackLoadListener
{

    final Radio127525 radio;
    final AudioItem item;


    RadioPlaybackListener(Radio127525 radio127525, AudioItem audioitem)
    {
        radio = radio127525;
        item = audioitem;
    }

    @Override
    public final void onTrackLoaded(ShoutcastInfo shoutcastinfo)
    {
        radio.showTrackInfo(item, shoutcastinfo);
    }

    /**
     * Only error codes -1 and -3 store the failing text in lastBadHtml; for any other code the
     * field keeps its earlier value. Every code then shows the info without stream data, as for a
     * URL that failed before.
     */
    @Override
    public final void onError(String htmlString, int errorCode)
    {
        String logMessage = "onError: " + errorCode + " for: " + htmlString;
        switch (errorCode)
        {
            case AsyncLoader.ERROR_HTTP:
            case AsyncLoader.ERROR_NOT_SHOUTCAST:
                radio.lastBadHtml = htmlString;
                break;
        }
        radio.showTrackInfo(item, ShoutcastInfo.empty());
    }
}
