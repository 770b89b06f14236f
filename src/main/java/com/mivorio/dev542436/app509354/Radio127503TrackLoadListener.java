package com.mivorio.dev542436.app509354;

final class Radio127503TrackLoadListener
    implements TrackLoadListener
    {
        final Radio127503 radio;
        final AudioItem item;

        Radio127503TrackLoadListener(Radio127503 radio, AudioItem audioitem)
        {
            this.radio = radio;
            item = audioitem;
        }

        public final void onError(String url, int errorCode)
        {
            (new StringBuilder()).append("onError: ").append(errorCode).append(" for: ").append(url).toString();
            // Only codes -3 and -1 keep the string in lastHtml; the info is then shown without
            // stream data, as for a URL that failed before.
            switch(errorCode)
            {
            case AsyncLoader.ERROR_HTTP:
            case AsyncLoader.ERROR_NOT_SHOUTCAST:
                radio.lastHtml = url;
                break;

            default:
                break;
            }
            Radio127503.postTrackInfo(radio, item, ShoutcastInfo.empty());
        }

        public final void onTrackLoaded(ShoutcastInfo shoutcastinfo)
        {
            // Passes the loaded info on together with the item this listener was created for.
            Radio127503.postTrackInfo(radio, item, shoutcastinfo);
        }
    }
