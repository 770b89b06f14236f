package com.mivorio.dev542436.app509354;

/**
 * Shows dialog 2 for an item with no lookup result: title and description come from the item, and every
 * other field is blank.
 */
final class ShowTrackRunnable implements Runnable {
    private final Radio127540 radio;

    private final AudioItem item;

    ShowTrackRunnable(Radio127540 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    /**
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.pendingTrackInfoItem = null;
        radio.trackInfoTask = null;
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
