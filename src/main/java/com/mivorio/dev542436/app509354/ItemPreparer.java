package com.mivorio.dev542436.app509354;

/**
 * Runnable that shows the track info dialog for an audio item
 * without any additional track details.
 */
final class ItemPreparer implements Runnable {

    final Radio127508 radio;
    final AudioItem item;

    ItemPreparer(Radio127508 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    /**
     * Used when there are no extra details. Only the title and description are filled, and every
     * other field is blanked before dialog 2 is shown.
     */
    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.pendingItem = null;
        radio.currentTask = null;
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
