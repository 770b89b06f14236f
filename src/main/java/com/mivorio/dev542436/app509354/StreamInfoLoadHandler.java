/*
 * Handles a TrackInfo result for one item on Radio127544. It closes dialog 3, fills the radio's
 * track info fields, clears the pending track and current task, and then opens dialog 2.
 */
package com.mivorio.dev542436.app509354;

final class StreamInfoLoadHandler implements TrackInfoCallback3 {
    final AudioItem item;

    final Radio127544 radio;

    StreamInfoLoadHandler(Radio127544 radio127544, AudioItem audioItem) {
        this.radio = radio127544;
        this.item = audioItem;
    }

    @Override
    public final void onInfoLoaded(TrackInfo result) {
        this.radio.removeDialog(3);
        this.radio.pendingTrack = null;
        // Title and description always come from item, whatever the result.
        this.radio.trackInfoTitle = this.item.getTitle();
        // A null result blanks artist, album and year instead of failing, so dialog 2 still opens.
        if (result != null) {
            this.radio.trackInfoArtist = result.getArtist();
            this.radio.trackInfoAlbum = result.getAlbum();
            this.radio.trackInfoYear = result.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }
        // The shoutcast text is always blank on this path.
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        // currentTask is cleared before showDialog, so the radio no longer records a running load
        // once the info is shown.
        this.radio.currentTask = null;
        this.radio.showDialog(2);
    }
}
