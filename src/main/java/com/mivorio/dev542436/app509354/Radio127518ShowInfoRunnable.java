/*
 * Opens the info dialog for an item using only its own title and description. It closes the
 * progress dialog, clears the pending loader and item, blanks the artist, album, year and
 * Shoutcast fields, resets the scroll to the top and shows dialog 2.
 */
package com.mivorio.dev542436.app509354;

final class Radio127518ShowInfoRunnable implements Runnable {
    final Radio127518 radio;
    final AudioItem item;

    Radio127518ShowInfoRunnable(Radio127518 radio, AudioItem i) {
        this.radio = radio;
        item = i;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.pendingItem = null;
        radio.pendingLoader = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
