/*
 * Closes dialog 3 and opens dialog 2 on Radio127544, filled only from the item's own title and
 * description.
 */
package com.mivorio.dev542436.app509354;

final class ShowStreamInfoRunnable implements Runnable {
    final AudioItem item;

    final Radio127544 radio;

    ShowStreamInfoRunnable(Radio127544 radio127544, AudioItem audioItem) {
        this.radio = radio127544;
        this.item = audioItem;
    }

    /**
     * Opens dialog 2 with only the item's title and description. Artist, album, year and shoutcast text
     * stay blank.
     */
    @Override
    public final void run() {
        this.radio.removeDialog(3);
        // Both are cleared, so the radio no longer holds a pending track or a running task for
        // this lookup.
        this.radio.pendingTrack = null;
        this.radio.currentTask = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        // The scroll is reset and showingTrackInfo set before showDialog, so dialog 2 opens at the
        // top.
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
