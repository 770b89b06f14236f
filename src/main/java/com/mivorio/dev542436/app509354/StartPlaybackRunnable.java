package com.mivorio.dev542436.app509354;

final class StartPlaybackRunnable implements Runnable {
    StartPlaybackRunnable(Radio127524 activity, AudioItem item, ShoutcastInfo result) {
        this.activity = activity;
        this.item = item;
        this.result = result;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.initializeIsoPlayer(item, result);
        activity.restartActiveQueueTrack();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        activity.updateRowForTrack(item.getId());
    }

    final Radio127524 activity;
    final AudioItem item;
    final ShoutcastInfo result;
}
