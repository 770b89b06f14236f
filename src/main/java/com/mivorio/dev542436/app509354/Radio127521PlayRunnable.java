/*
 * Runnable that removes dialog 3, fills the track info from the item and the Shoutcast result
 * through applyTrackInfo, resets the scroll offset and opens dialog 2.
 */
package com.mivorio.dev542436.app509354;

final class Radio127521PlayRunnable implements Runnable {
    private final Radio127521 radio;
    private final AudioItem item;
    private final ShoutcastInfo result;

    Radio127521PlayRunnable(Radio127521 radio, AudioItem item, ShoutcastInfo result) {
        this.radio = radio;
        this.item = item;
        this.result = result;
    }

    public final void run() {
        radio.removeDialog(3);
        radio.applyTrackInfo(item, result);
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        // Runs after the dialog is shown; its return value is ignored.
        radio.isDifferentTrack(item.getUri());
    }
}
