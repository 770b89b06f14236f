package com.mivorio.dev542436.app509354;

final class PlayTrackRunnable implements Runnable {
    final AudioItem item;

    final ShoutcastInfo info;

    final Radio127544 radio;

    PlayTrackRunnable(Radio127544 radio127544, AudioItem audioItem, ShoutcastInfo shoutcastInfo) {
        this.radio = radio127544;
        this.item = audioItem;
        this.info = shoutcastInfo;
    }

    /**
     * Opens dialog 2 with the stream metadata for item, then passes the item's key, not its title,
     * to setTrackTitle.
     */
    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Radio127544.setTrackMetadata(this.radio, this.item, this.info);
        Radio127544.refreshTrackInfo(this.radio);
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
        Radio127544.setTrackTitle(this.radio, this.item.getKey());
    }
}
