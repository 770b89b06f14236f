package com.mivorio.dev542436.app509354;

final class PlayTrackRunnable4 implements Runnable {
    final Radio127529 radio;
    final AudioItem item;
    final ShoutcastInfo listener;

    PlayTrackRunnable4(Radio127529 radio, AudioItem item, ShoutcastInfo listener) {
        this.radio = radio;
        this.item = item;
        this.listener = listener;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.startPlaying(item, listener);
        // The previous host refresh timer is cancelled before dialog 2 shows, then a new one
        // starts for this stream.
        radio.cancelTimerHostRefresh();
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        radio.setupTimerHostRefresh(item.getStreamUrl());
    }
}
