/*
 * Closes dialog 3 on Radio127544, stores stream metadata for one item and opens dialog 2 to show
 * it.
 */
package com.mivorio.dev542436.app509354;

final class PlayTrackRunnable implements Runnable {
    final AudioItem item;

    final ShoutcastInfo info;

    final Radio127544 radio;

    PlayTrackRunnable(Radio127544 radio127544, AudioItem audioItem, ShoutcastInfo shoutcastInfo) {
        this.radio = radio127544;
        this.item = audioItem;
        this.info = shoutcastInfo;
    }

    /**
     * Opens dialog 2 with the stream metadata for item.
     */
    @Override
    public final void run() {
        // Dialog 3 is removed before dialog 2 opens, so the two are never up together.
        this.radio.removeDialog(3);
        this.radio.setTrackInfo(this.item, this.info);
        // Resets the saved scroll so the new info starts at the top.
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
