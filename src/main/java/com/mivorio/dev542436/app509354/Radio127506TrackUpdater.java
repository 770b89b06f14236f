package com.mivorio.dev542436.app509354;

/**
 * Shows dialog 2 with only title and subtitle; artist, album, year and shoutcast are blanked.
 */
final class Radio127506TrackUpdater implements Runnable {
    final Radio127506 radio;
    final AudioItem item;
    Radio127506TrackUpdater(Radio127506 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }
    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.hideRefreshProgress();
        // Reset runs here before any field is assigned.
        Radio127506.resetTrackInfo(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.infoSubtitle = item.getSubtitle();
        Radio127506.prepareTrackInfo(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
