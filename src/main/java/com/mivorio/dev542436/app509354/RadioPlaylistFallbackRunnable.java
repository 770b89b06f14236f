/*
 * Shows dialog 2 with only the item's title and description. Before that, it removes dialog 3,
 * clears pendingItem and currentTask, empties the artist, album, year and Shoutcast fields, and
 * scrolls the info back to the top.
 */
package com.mivorio.dev542436.app509354;

final class RadioPlaylistFallbackRunnable implements Runnable {
    final Radio127512 radio;
    final AudioItem item;
    RadioPlaylistFallbackRunnable(Radio127512 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }
    public void run() {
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
