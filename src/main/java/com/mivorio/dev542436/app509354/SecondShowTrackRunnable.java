/*
 * Removes dialog 3 and applies the item and stream info, resetting infoScrollY so the dialog opens
 * at the top. It sets showingTrackInfo, shows dialog 2, then passes the item's URI to
 * hasNewStatus.
 */
package com.mivorio.dev542436.app509354;

final class SecondShowTrackRunnable implements Runnable {
    final Radio127505 outer;
    final AudioItem item;
    final ShoutcastInfo info;

    SecondShowTrackRunnable(Radio127505 activity, AudioItem audioitem, ShoutcastInfo shoutcastinfo) {
        outer = activity;
        item = audioitem;
        info = shoutcastinfo;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        outer.applyTrackInfo(item, info);
        outer.infoScrollY = 0;
        outer.showingTrackInfo = true;
        outer.showDialog(2);
        outer.hasNewStatus(item.getUri());
    }
}
