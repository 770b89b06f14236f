package com.mivorio.dev542436.app509354;

final class ResetStateRunnable implements Runnable {
    final Radio127529 radio;
    final AudioItem item;

    ResetStateRunnable(Radio127529 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.pendingItem = null;
        radio.pendingTask = null;

        // Populate track info variables.
        radio.trackInfoTitle = item.getTitle();
        // Only the title and description come from the item; the other fields are emptied, as for a
        // null metadata result.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;

        // Show the dialog.
        radio.showDialog(2);
    }
}
