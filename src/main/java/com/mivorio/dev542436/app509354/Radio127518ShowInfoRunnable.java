package com.mivorio.dev542436.app509354;

/**
 * Shows dialog 2 with only title and description. Artist, album, year and shoutcast text are
 * cleared, so nothing from an earlier track remains.
 */
final class Radio127518ShowInfoRunnable implements Runnable {
    final Radio127518 radio;
    final AudioItem item;

    Radio127518ShowInfoRunnable(Radio127518 r, AudioItem i) {
        radio = r;
        item = i;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Radio127518.access$4800(radio);
        Radio127518.access$5200(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoExtra = item.getDescription();
        Radio127518.access$4400(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
