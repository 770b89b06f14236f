/*
 * Replaces Radio127524's dialog 3 with the track-info dialog, dialog 2, after loading the given
 * item and ShoutcastInfo into the activity's track-info fields.
 */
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
        Radio127524.applyTrackInfo(activity, item, result);
        // Scroll resets to the top for each new item, and showingTrackInfo is set before
        // showDialog.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        // Its return value is not used here.
        Radio127524.isNewBadHtml(activity, item.getUri());
    }

    final Radio127524 activity;
    final AudioItem item;
    final ShoutcastInfo result;
}
