/*
 * Shows dialog 2 with only the item's title and description. Before that, it removes dialog 3,
 * clears the pending item and load task, empties the artist, album, year and Shoutcast fields, and
 * resets the scroll.
 */
package com.mivorio.dev542436.app509354;

final class RadioTrackFallbackRunnable implements Runnable {
    final Radio127511 radio;
    final AudioItem item;
    RadioTrackFallbackRunnable(Radio127511 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }
    public void run() {
        radio.removeDialog(3);
        Radio127511.clearPendingItem(radio);
        Radio127511.clearLoadTask(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio127511.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
