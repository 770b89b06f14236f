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
     * Swaps dialog 3 for dialog 2 with this item's Shoutcast info, then sets the track title from
     * the item's URL.
     */
    public void run() {
        radio.removeDialog(3);
        radio.showTrackInfo(this.item, this.info);
        radio.refreshTrackInfoDisplay();
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        radio.setTrackTitle(this.item.getUrl());
    }
}
