/*
 * Switches Radio127525 from dialog 3 to dialog 2, filling the track-info fields from the item and
 * ShoutcastInfo first and resetting the scroll offset.
 */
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
        // Fields must be set before showDialog(2) so the dialog is built from the new values.
        this.activity.applyTrackInfo(this.item, this.result);
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        // Called last with the item's URI; its result is ignored.
        this.activity.differsFromLastHtml(this.item.getUri());
    }

    final Radio127525 activity;
    final AudioItem item;
    final ShoutcastInfo result;
}
