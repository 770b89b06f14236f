package com.mivorio.dev542436.app509354;

/**
 * Runnable that shows the track info dialog for an audio item in Radio127509
 * without any additional track details.
 */
final class ItemPreparer2 implements Runnable {

    final Radio127509 radio;
    final AudioItem item;

    ItemPreparer2(Radio127509 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    /**
     * Shows dialog 2 with only the title and description. Every other track field is set to an
     * empty string first.
     */
    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.clearPendingItem();
        radio.clearPendingTask();
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.resetTrackInfoScrollY();
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
