/*
 * Runs on the UI thread after track info arrives. It swaps dialog 3 for dialog 2 after loading the
 * item's info into the activity and resetting the scroll position.
 */
package com.mivorio.dev542436.app509354;

/**
 * Posted to UI thread when track info is received successfully.
 */
final class PlayTrackRunnable3 implements Runnable {

    PlayTrackRunnable3(Radio127516 radio, AudioItem item, ShoutcastInfo result) {
        this.radio = radio;
        this.item = item;
        this.result = result;
    }

    final Radio127516 radio;
    final AudioItem item;
    final ShoutcastInfo result;

    @Override
    public void run() {
        radio.removeDialog(3);
        radio.showTrackInfo(item, result);
        radio.resetScrollPosition();
        // The shown flag is raised before showDialog is called.
        radio.infoDialogShown = true;
        radio.showDialog(2);
        radio.isNewHtml(item.getUri());
    }
}
