/*
 * When the info for item arrives, dialog 3 is removed and pendingTrackItem and trackInfoTask are
 * cleared. The radio's trackInfo fields are filled from item and result before showDialog(2), so
 * they are in place when dialog 2 is shown. The Shoutcast field is always blanked here.
 */
package com.mivorio.dev542436.app509354;

final class TrackInfoCallback127523 implements TrackInfoCallback3 {
    final Radio127523 radio;
    final AudioItem item;

    TrackInfoCallback127523(Radio127523 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onInfoLoaded(TrackInfo result) {
        this.radio.removeDialog(3);
        this.radio.pendingTrackItem = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        // A null result leaves artist, album and year as empty strings, not null. The title and
        // description are still shown.
        if (result != null) {
            this.radio.trackInfoArtist = result.getArtist();
            this.radio.trackInfoAlbum = result.getAlbum();
            this.radio.trackInfoYear = result.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        // Resetting the offset makes a later ScrollToPositionTask127523 scroll to the top for this
        // item.
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.trackInfoTask = null;
        this.radio.showDialog(2);
    }
}
