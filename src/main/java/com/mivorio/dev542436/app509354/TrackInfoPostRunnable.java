/*
 * Runs on Radio127511 to swap wait dialog 3 for track info dialog 2. It fills the fields through
 * the static applyTrackInfo and resets the scroll before the dialog is shown.
 */
package com.mivorio.dev542436.app509354;

/**
 * Shows Radio127511's track info dialog for an item with its stream's Shoutcast status.
 */
final class TrackInfoPostRunnable implements Runnable {
    final Radio127511 radio;
    final AudioItem item;
    final ShoutcastInfo info;

    TrackInfoPostRunnable(Radio127511 radio, AudioItem item, ShoutcastInfo info) {
        this.radio = radio;
        this.item = item;
        this.info = info;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Radio127511.applyTrackInfo(radio, item, info);
        Radio127511.resetTrackInfoScroll(radio);
        // The flag is set before showDialog, so it already holds when the dialog is first created.
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
