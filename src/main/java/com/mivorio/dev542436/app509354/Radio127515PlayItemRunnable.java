/*
 * Shows track info that includes stream data. It removes dialog 3, fills the owner's fields from
 * the item and the stream info, and resets the scroll. It then marks info as showing, shows dialog
 * 2 and passes the item's URI to the owner's new-URL check.
 */
package com.mivorio.dev542436.app509354;

final class Radio127515PlayItemRunnable implements Runnable {
    final Radio127515 radio;
    final AudioItem item;
    final ShoutcastInfo info;

    Radio127515PlayItemRunnable(Radio127515 radio, AudioItem audioitem, ShoutcastInfo shoutcastinfo) {
        this.radio = radio;
        item = audioitem;
        info = shoutcastinfo;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Radio127515.fillTrackInfo(radio, item, info);
        Radio127515.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        Radio127515.isNewTrackUrl(radio, item.getUri());
    }
}
