package com.mivorio.dev542436.app509354;

final class MetadataLoadCallback implements TrackInfoCallback3 {
    final Radio127529 radio;
    final AudioItem item;

    MetadataLoadCallback(Radio127529 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onMetadataLoaded(TrackInfo result) {
        // Dialog 3 is removed and the loader cancelled before the fields are set.
        radio.removeDialog(3);
        radio.cancelTrackInfoLoader();

        // Populate track info variables.
        radio.trackInfoTitle = item.getTitle();
        // A null result leaves artist, album and year empty rather than null.
        if (result != null) {
            radio.trackInfoArtist = result.getArtist();
            radio.trackInfoAlbum = result.getAlbum();
            radio.trackInfoYear = result.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        // The Shoutcast text is always cleared here.
        radio.trackInfoShoutcast = "";
        radio.trackInfoUrl = item.getInfoUrl();
        radio.cancelTimerHostRefresh();
        radio.showingTrackInfo = true;
        radio.clearPendingTask();

        // Show the dialog.
        radio.showDialog(2);
    }

}
