/*
 * Fills the owner's track-info fields from a loaded result and the item. It removes dialog 3 and
 * clears the pending item and info task. It then resets the scroll, marks info as showing and
 * shows dialog 2.
 */
package com.mivorio.dev542436.app509354;

final class Radio127515TrackInfoCallback implements TrackInfoCallback3 {
    final Radio127515 radio;
    final AudioItem item;

    Radio127515TrackInfoCallback(Radio127515 owner, AudioItem track) {
        this.radio = owner;
        this.item = track;
    }

    @Override
    public final void onInfoLoaded(TrackInfo info) {
        radio.removeDialog(3);
        Radio127515.clearPendingTrackItem(radio);
        radio.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, but with artist, album and year empty.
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
        Radio127515.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        Radio127515.clearInfoTask(radio);
        radio.showDialog(2);
    }
}
