package com.mivorio.dev542436.app509354;

final class RadioPlaybackStartRunnable implements Runnable {
    final Radio127512 radio;
    final AudioItem item;
    final ShoutcastInfo info;
    RadioPlaybackStartRunnable(Radio127512 radio, AudioItem item, ShoutcastInfo info) {
        this.radio = radio;
        this.item = item;
        this.info = info;
    }
    /**
     * Swaps dialog 3 for dialog 2 with this item's Shoutcast info, then checks the item's URI
     * against the last one seen.
     */
    public void run() {
        radio.removeDialog(3);
        radio.setTrackInfo(this.item, this.info);
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        radio.isNewUrl(this.item.getUri());
    }
}
