/*
 * Receives loaded track info for one item, closes the progress dialog, copies the fields into the
 * activity and shows dialog 2.
 */
package com.mivorio.dev542436.app509354;

final class Radio127518InfoListener implements TrackInfoCallback3 {
    final Radio127518 radio;
    final AudioItem item;

    Radio127518InfoListener(Radio127518 radio, AudioItem i) {
        this.radio = radio;
        item = i;
    }

    @Override
    public final void onInfoLoaded(TrackInfo info) {
        radio.removeDialog(3);
        radio.pendingItem = null;
        radio.trackInfoTitle = item.getTitle();

        // A null info still opens the dialog, with artist, album and year set to empty strings.
        // The title and description come from the item in both cases.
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
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.pendingLoader = null;
        radio.showDialog(2);
    }
}
