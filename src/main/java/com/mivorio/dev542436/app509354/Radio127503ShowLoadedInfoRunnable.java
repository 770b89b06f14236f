package com.mivorio.dev542436.app509354;

final class Radio127503ShowLoadedInfoRunnable
    implements Runnable
    {
        final Radio127503 radio;
        final AudioItem item;
        final ShoutcastInfo info;

        Radio127503ShowLoadedInfoRunnable(Radio127503 radio1, AudioItem audioitem, ShoutcastInfo shoutcastinfo)
        {
            radio = radio1;
            item = audioitem;
            info = shoutcastinfo;
        }

        /**
         * Closes dialog 3, fills the fields from the loaded info, then shows dialog 2. The item id
         * is passed on last.
         */
        public final void run()
        {
            radio.removeDialog(3);
            Radio127503.applyTrackInfo(radio, item, info);
            Radio127503.resetTrackInfoScroll(radio);
            radio.showingTrackInfo = true;
            radio.showDialog(2);
            Radio127503.checkNewHtml(radio, item.getUri());
        }
    }
