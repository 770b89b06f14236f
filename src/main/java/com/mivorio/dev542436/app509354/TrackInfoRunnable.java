package com.mivorio.dev542436.app509354;

final class TrackInfoRunnable implements Runnable {
    TrackInfoRunnable(Radio127524 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.cancelTrackInfoDialogs();
        activity.dismissTrackInfoDialogs();
        activity.trackInfoTitle = this.item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoUrl = this.item.getUrl();
        activity.restartActiveQueueTrack();
        activity.showingTrackInfo = true;
        activity.showDialog(2);

    }

    final Radio127524 activity;
    final AudioItem item;
}
