/*
 * Receives track metadata for one item and fills the activity's info fields from it. It then
 * removes dialog 3, clears pendingItem and pendingTask, resets the scroll to the top, marks the
 * info as showing and opens dialog 2.
 */
package com.mivorio.dev542436.app509354;

final class Radio127505TrackInfoListener implements TrackInfoCallback3 {
    final Radio127505 radio;
    final AudioItem item;

    Radio127505TrackInfoListener(Radio127505 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onInfoLoaded(TrackInfo meta) {
        radio.removeDialog(3);
        radio.pendingItem = null;
        radio.infoTitle = item.getTitle();
        // Title and description always come from the item. A null meta leaves artist, album and
        // year as empty strings, and the shoutcast text is always cleared.
        if (meta != null) {
            radio.infoArtist = meta.getArtist();
            radio.infoAlbum = meta.getAlbum();
            radio.infoYear = meta.getYear();
        } else {
            radio.infoArtist = "";
            radio.infoAlbum = "";
            radio.infoYear = "";
        }
        radio.infoShoutcast = "";
        radio.infoDescription = item.getDescription();
        radio.infoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.pendingTask = null;
        radio.showDialog(2);
    }
}
