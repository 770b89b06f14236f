/*
 * Runnable that removes dialog 3, fills the Radio127522 track info from the item and Shoutcast
 * result, resets the scroll offset and opens dialog 2.
 */
package com.mivorio.dev542436.app509354;

final class Radio127522PlayRunnable implements Runnable {
    private final Radio127522 radio;
    private final AudioItem item;
    private final ShoutcastInfo result;

    Radio127522PlayRunnable(Radio127522 radio, AudioItem item, ShoutcastInfo result) {
        this.radio = radio;
        this.item = item;
        this.result = result;
    }

    public final void run() {
        radio.removeDialog(3);
        radio.setTrackInfo(item, result);
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        // Called last; the boolean it returns is not used.
        radio.differsFromLastHtml(item.getUri());
    }
}
