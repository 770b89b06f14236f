/*
 * Shows dialog 2 for an item using only its own title and description. Dialog 3 is removed and the
 * earlier track state is cleared first.
 */
package com.mivorio.dev542436.app509354;

final class ResetTrackRunnable
        implements Runnable {

    ResetTrackRunnable(Radio127516 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    final Radio127516 radio;
    final AudioItem item;

    @Override
    public void run() {
        radio.removeDialog(3);
        radio.clearTrackFields();
        radio.resetTrackState();

        radio.infoTitle = item.getTitle();

        // Artist, album, year and genre are blanked so no values from an earlier track remain.
        radio.infoArtist = "";
        radio.infoAlbum =  "";
        radio.infoYear =  "";
        radio.infoGenre =  "";
        radio.infoDescription =  item.getDescription();
        // The scroll position is reset before the dialog is shown.
        radio.resetScrollPosition();
        radio.infoDialogShown = true;
        radio.showDialog(2);
    }
}
