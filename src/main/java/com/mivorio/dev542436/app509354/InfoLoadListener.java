/*
 * Receives loaded track info for one item on a Radio127508 screen, fills the screen's track info
 * fields and replaces dialog 3 with dialog 2. A null info leaves artist, album and year as empty
 * strings. Title and description are always taken from the item, and the Shoutcast field is
 * cleared.
 */
package com.mivorio.dev542436.app509354;

/**
 * Callback for track info load that displays the result in the track info dialog.
 */
final class InfoLoadListener implements TrackInfoCallback3 {

    final Radio127508 radio;
    final AudioItem item;

    InfoLoadListener(Radio127508 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onInfoLoaded(TrackInfo info) {
        radio.removeDialog(3);
        radio.pendingItem = null;
        radio.trackInfoTitle = item.getTitle();
        if (info != null) {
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
        // A zero offset makes ScrollToPositionTask open the text at the top.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.currentTask = null;
        radio.showDialog(2);
    }
}
