package com.mivorio.dev542436.app509354;

final class Radio127503ShowInfoRunnable
    implements Runnable
    {
        final Radio127503 radio;
        final AudioItem item;

        Radio127503ShowInfoRunnable(Radio127503 radio1, AudioItem audioitem)
        {
            radio = radio1;
            item = audioitem;
        }

        /**
         * Shows dialog 2 with only the item's title and URL. Every other track field is reset to
         * empty so nothing from an earlier track remains.
         */
        public final void run()
        {
            radio.removeDialog(3);
            Radio127503.access$4800(radio);
            Radio127503.access$5200(radio);
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
            radio.trackInfoShoutcast = "";
            radio.trackInfoUrl = item.getUrl();
            Radio127503.access$4400(radio);
            radio.showingTrackInfo = true;
            radio.showDialog(2);
        }
    }
