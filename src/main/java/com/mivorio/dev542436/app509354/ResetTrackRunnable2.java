/*
 * Shows dialog 2 with only the item's title and description. Dialog 3 is removed and the stored
 * track item and task are cleared first.
 */
package com.mivorio.dev542436.app509354;

final class ResetTrackRunnable2
        implements Runnable {

    ResetTrackRunnable2(Radio127517 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    final Radio127517 radio;
    final AudioItem item;

    @Override
    public void run() {
        radio.removeDialog(3);
        Radio127517.clearTrackInfoItem(radio);
        Radio127517.clearTrackInfoTask(radio);

        radio.trackTitle = item.getTitle();

        // Artist, album, year and stream text are set to empty strings so no values from an
        // earlier track remain.
        radio.trackArtist = "";
        radio.trackAlbum =  "";
        radio.trackYear =  "";
        radio.trackShoutcast =  "";
        radio.trackDescription =  item.getDescription();
        // The scroll position is reset before the dialog is shown.
        Radio127517.resetScrollY(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
