/*
 * Shows track info built from the item alone. It removes dialog 3 and drops the pending item and
 * load task. It fills in the title and description, blanks the artist, album, year and stream
 * fields, resets the scroll offset to zero and shows dialog 2.
 */
package com.mivorio.dev542436.app509354;

final class Radio127514ShowTrackRunnable implements Runnable {
    final Radio127514 radio;
    final AudioItem item;

    Radio127514ShowTrackRunnable(Radio127514 radio, AudioItem audioitem) {
        this.radio = radio;
        item = audioitem;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.pendingItem = null;
        radio.infoLoadTask = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
