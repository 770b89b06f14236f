package com.mivorio.dev542436.app509354;

/**
 * Posted to UI thread when track info is received successfully.
 */
final class PlayTrackRunnable22 implements Runnable {

    PlayTrackRunnable22(Radio127517 radio, AudioItem item, TrackInfo result) {
        this.radio = radio;
        this.item = item;
        this.result = result;
    }

    final Radio127517 radio;
    final AudioItem item;
    final TrackInfo result;

    @Override
    public void run() {
        // Dialog 3 is removed first; the fields are filled and refreshed before dialog 2 opens, so
        // it shows this track's data.
        radio.removeDialog(3);
        radio.showTrackInfo(item, result);
        radio.refreshTrackViews();
        radio.infoDialogShown = true;
        radio.showDialog(2);
        radio.setNowPlaying(item.getId());
    }
}
