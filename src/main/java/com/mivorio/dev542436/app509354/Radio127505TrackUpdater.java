/*
 * Opens dialog 2 with only the item's title and description. It first removes dialog 3, clears
 * pendingItem and pendingTask, empties the artist, album, year and shoutcast fields, resets the
 * scroll to the top and marks the info as showing.
 */
package com.mivorio.dev542436.app509354;

final class Radio127505TrackUpdater implements Runnable {
    final Radio127505 radio;
    final AudioItem item;
    Radio127505TrackUpdater(Radio127505 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }
    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.pendingItem = null;
        radio.pendingTask = null;
        radio.infoTitle = item.getTitle();
        radio.infoArtist = "";
        radio.infoAlbum = "";
        radio.infoYear = "";
        radio.infoShoutcast = "";
        radio.infoDescription = item.getDescription();
        radio.infoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
