/*
 * Removes dialog 3 and fills the track info from the item and stream data, resetting the scroll so
 * dialog 2 opens at the top. It then marks the info as showing and passes the item's URI to
 * hasChangedUrl.
 */
package com.mivorio.dev542436.app509354;

final class ShowTrackRunnable3 implements Runnable {
    final Radio127504 radio;
    final AudioItem item;
    final ShoutcastInfo info;

    ShowTrackRunnable3(Radio127504 activity, AudioItem audioitem, ShoutcastInfo shoutcastinfo) {
        radio = activity;
        item = audioitem;
        info = shoutcastinfo;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.fillTrackInfo(item, info);
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        radio.hasChangedUrl(item.getUri());
    }
}
