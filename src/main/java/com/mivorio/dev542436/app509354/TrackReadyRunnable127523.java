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
        // Removes dialog 3, fills and shows dialog 2, then sets the title from the item's id.
        this.radio.removeDialog(3);
        Radio127523.showTrackInfo(this.radio, this.item, this.result);
        Radio127523.refreshTrackInfo(this.radio);
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
        Radio127523.setTrackTitle(this.radio, this.item.getId());
    }
}
