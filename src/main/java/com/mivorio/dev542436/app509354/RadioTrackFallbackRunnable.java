package com.mivorio.dev542436.app509354;

final class RadioTrackFallbackRunnable implements Runnable {
    final Radio127511 radio;
    final AudioItem item;
    RadioTrackFallbackRunnable(Radio127511 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }
    /**
     * Opens dialog 2 using only the item's own title and details. Artist, album, year and
     * Shoutcast fields are left blank.
     */
    public void run() {
        radio.removeDialog(3);
        radio.clearTrackInfo();
        radio.resetLoadState();
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoExtra = item.getDetails();
        radio.refreshTrackInfoDisplay();
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
