/*
 * Holds an item and its Shoutcast result until run, which passes both to radio.applyTrackInfo,
 * resets the scroll offset to 0 and sets showingTrackInfo before dialog 2 is shown, so the dialog
 * opens at the top.
 */
package com.mivorio.dev542436.app509354;

final class TrackReadyRunnable127523 implements Runnable {
    final Radio127523 radio;
    final AudioItem item;
    final ShoutcastInfo result;

    TrackReadyRunnable127523(Radio127523 radio, AudioItem item, ShoutcastInfo result) {
        this.radio = radio;
        this.item = item;
        this.result = result;
    }

    @Override
    public void run() {
        // Removes dialog 3, fills and shows dialog 2, then checks the item's URI against lastHtml.
        this.radio.removeDialog(3);
        this.radio.applyTrackInfo(this.item, this.result);
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
        this.radio.hasNewHtml(this.item.getUri());
    }
}
