/*
 * Fills the radio's track info fields for one item from a loaded result, then shows dialog 2.
 */
package com.mivorio.dev542436.app509354;

final class MetadataLoadCallback implements TrackInfoCallback3 {
    final Radio127529 radio;
    final AudioItem item;

    MetadataLoadCallback(Radio127529 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onInfoLoaded(TrackInfo result) {
        // Dialog 3 is removed and the pending item cleared before the fields are set.
        radio.removeDialog(3);
        radio.pendingItem = null;

        // Populate track info variables.
        radio.trackInfoTitle = item.getTitle();
        // A null result gives empty strings for artist, album and year, never null.
        if (result != null) {
            radio.trackInfoArtist = result.getArtist();
            radio.trackInfoAlbum = result.getAlbum();
            radio.trackInfoYear = result.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        // Shoutcast text is always emptied, and the scroll offset of 0 opens the dialog at its
        // top.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        // The pending task is cleared only here, after the fields are set.
        radio.pendingTask = null;

        // Show the dialog.
        radio.showDialog(2);
    }

}
