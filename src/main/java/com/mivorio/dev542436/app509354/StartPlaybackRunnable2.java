package com.mivorio.dev542436.app509354;

final class StartPlaybackRunnable2 implements Runnable {
    StartPlaybackRunnable2(Radio127525 activity, AudioItem item, ShoutcastInfo result) {
        this.activity = activity;
        this.item = item;
        this.result = result;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.initializeIsoPlayer(this.item, this.result);
        this.activity.restartActiveQueueTrack();
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        this.activity.updateRowForTrack(this.item.getId());
    }

    final Radio127525 activity;
    final AudioItem item;
    final ShoutcastInfo result;
}
