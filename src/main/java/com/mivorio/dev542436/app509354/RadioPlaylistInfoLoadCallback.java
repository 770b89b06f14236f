/*
 * Receives the loaded info for item, then swaps dialog 3 for dialog 2. Along the way, it clears
 * pendingItem and currentTask, fills radio's track-info fields and resets the scroll to 0.
 */
package com.mivorio.dev542436.app509354;

final class RadioPlaylistInfoLoadCallback implements TrackInfoCallback3 {
    final Radio127512 radio;
    final AudioItem item;
    RadioPlaylistInfoLoadCallback(Radio127512 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }
    public void onInfoLoaded(TrackInfo info) {
        radio.removeDialog(3);
        radio.pendingItem = null;
        radio.trackInfoTitle = item.getTitle();
        // A null info still opens the dialog, with artist, album and year empty; the title and
        // description come from item either way.
        if(info != null) {
            radio.trackInfoArtist = info.getArtist();
            radio.trackInfoAlbum = info.getAlbum();
            radio.trackInfoYear = info.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.currentTask = null;
        radio.showDialog(2);
    }
}
