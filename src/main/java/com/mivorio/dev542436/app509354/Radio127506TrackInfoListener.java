/*
 * Receives loaded metadata for one item and fills the activity's trackInfo fields from it. It then
 * removes dialog 3, clears pendingItem and currentInfoTask, resets the scroll to the top, marks
 * the info as showing and opens dialog 2.
 */
package com.mivorio.dev542436.app509354;

final class Radio127506TrackInfoListener implements TrackInfoCallback3 {
    final Radio127506 radio;
    final AudioItem item;

    Radio127506TrackInfoListener(Radio127506 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onInfoLoaded(TrackInfo meta) {
        radio.removeDialog(3);
        radio.pendingItem = null;
        radio.trackInfoTitle = item.getTitle();
        // Title and description always come from the item. A null meta leaves artist, album and
        // year as empty strings, and the shoutcast text is always cleared.
        if (meta != null) {
            radio.trackInfoArtist = meta.getArtist();
            radio.trackInfoAlbum = meta.getAlbum();
            radio.trackInfoYear = meta.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.infoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.currentInfoTask = null;
        radio.showDialog(2);
    }
}
