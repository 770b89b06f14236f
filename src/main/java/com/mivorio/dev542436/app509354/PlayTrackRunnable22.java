/*
 * Runs on the UI thread after track info arrives. It removes dialog 3, applies the info for the
 * item, resets the scroll position, marks track info as showing, shows dialog 2 and checks the
 * item's URI.
 */
package com.mivorio.dev542436.app509354;

/**
 * Posted to UI thread when track info is received successfully.
 */
final class PlayTrackRunnable22 implements Runnable {

    PlayTrackRunnable22(Radio127517 radio, AudioItem item, ShoutcastInfo result) {
        this.radio = radio;
        this.item = item;
        this.result = result;
    }

    final Radio127517 radio;
    final AudioItem item;
    final ShoutcastInfo result;

    @Override
    public void run() {
        radio.removeDialog(3);
        Radio127517.applyTrackInfo(radio, item, result);
        Radio127517.resetScrollY(radio);
        // The flag is raised before showDialog, so it already holds while dialog 2 is being built.
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        Radio127517.checkNewHtml(radio, item.getUri());
    }
}
