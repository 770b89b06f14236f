/*
 * Opens dialog 2 showing only the item's title and description. It first removes dialog 3, clears
 * pendingItem and currentInfoTask, empties the artist, album, year and shoutcast fields, resets
 * the scroll and marks the info as showing.
 */
package com.mivorio.dev542436.app509354;

final class Radio127506TrackUpdater implements Runnable {
    final Radio127506 radio;
    final AudioItem item;
    Radio127506TrackUpdater(Radio127506 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }
    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.pendingItem = null;
        radio.currentInfoTask = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.infoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
