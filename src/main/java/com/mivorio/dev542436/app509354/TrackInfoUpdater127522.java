package com.mivorio.dev542436.app509354;

/**
 * Shows dialog 2 with only the item's title and description. Every other field is blanked, so nothing from
 * an earlier item carries over.
 */
final class TrackInfoUpdater127522 implements Runnable {
    final Radio127522 radio;
    final AudioItem item;

    TrackInfoUpdater127522(Radio127522 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void run() {
        this.radio.removeDialog(3);
        this.radio.pendingItem = null;
        this.radio.trackInfoTask = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
