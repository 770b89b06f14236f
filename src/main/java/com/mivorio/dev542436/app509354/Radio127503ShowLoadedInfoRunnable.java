/*
 * Runnable that closes dialog 3, hands the item and its ShoutcastInfo to applyTrackInfo, resets
 * the scroll, sets showingTrackInfo and shows dialog 2. Only after that does it pass the item's
 * URI to checkNewHtml.
 */
package com.mivorio.dev542436.app509354;

final class Radio127503ShowLoadedInfoRunnable
    implements Runnable
    {
        final Radio127503 radio;
        final AudioItem item;
        final ShoutcastInfo info;

        Radio127503ShowLoadedInfoRunnable(Radio127503 radio, AudioItem audioitem, ShoutcastInfo shoutcastinfo)
        {
            this.radio = radio;
            item = audioitem;
            info = shoutcastinfo;
        }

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
