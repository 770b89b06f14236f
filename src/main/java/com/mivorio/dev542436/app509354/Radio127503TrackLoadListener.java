package com.mivorio.dev542436.app509354;

final class Radio127503TrackLoadListener
    implements TrackLoadListener
    {
        final Radio127503 radio;
        final AudioItem item;

        Radio127503TrackLoadListener(Radio127503 radio1, AudioItem audioitem)
        {
            radio = radio1;
            item = audioitem;
        }

        public final void onError(String s, int i)
        {
            (new StringBuilder()).append("onError: ").append(i).append(" for: ").append(s).toString();
            // Only codes -3 and -1 keep the string in lastHtml; every other code is ignored.
            switch(i)
            {
            case AsyncLoader.ERROR_HTTP:
            case AsyncLoader.ERROR_NOT_SHOUTCAST:
                radio.lastHtml = s;
                break;

            default:
                break;
            }
        }

        public final void onTrackLoaded(ShoutcastInfo shoutcastinfo)
        {
            // Passes the loaded info on together with the item this listener was created for.
            Radio127503.postTrackInfo(radio, item, shoutcastinfo);
        }
    }
