/*
 * The fallback path when no tags are available. It closes dialog 3 and clears the pending item and
 * the info task, then fills the fields from the captured item alone and opens dialog 2 with
 * showingTrackInfo raised.
 */
package com.mivorio.dev542436.app509354;

/**
 * Shows dialog 2 for a Radio127532 asset whose file could not be opened: its title and
 * description only.
 */
final class Radio127532LoadFailureRunnable implements Runnable {
    final Radio127532 radio;
    final AudioItem item;

    Radio127532LoadFailureRunnable(Radio127532 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Radio127532.clearPendingItem(this.radio);
        Radio127532.clearTrackInfoTask(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();
        // Artist, album, year and Shoutcast are empty strings, not null, matching the callback's
        // result for a null TrackInfo.
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        Radio127532.resetTrackInfoScroll(this.radio);
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
