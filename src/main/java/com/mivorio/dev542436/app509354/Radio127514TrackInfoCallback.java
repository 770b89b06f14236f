/*
 * Takes a loaded track-info result and fills the owner's fields from it and the item. Along the
 * way it removes dialog 3, clears the pending item and load task, resets the scroll to zero, marks
 * info as showing and shows dialog 2.
 */
package com.mivorio.dev542436.app509354;

final class Radio127514TrackInfoCallback implements TrackInfoCallback3 {
    final Radio127514 radio;
    final AudioItem item;

    Radio127514TrackInfoCallback(Radio127514 radio, AudioItem audioitem) {
        this.radio = radio;
        item = audioitem;
    }

    @Override
    public final void onInfoLoaded(TrackInfo trackinfo) {
        radio.removeDialog(3);
        radio.pendingItem = null;
        radio.trackInfoTitle = item.getTitle();
        // A null result still shows the dialog, but with artist, album and year empty.
        if(trackinfo != null) {
            radio.trackInfoArtist = trackinfo.getArtist();
            radio.trackInfoAlbum = trackinfo.getAlbum();
            radio.trackInfoYear = trackinfo.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.infoLoadTask = null;
        radio.showDialog(2);
    }
}
