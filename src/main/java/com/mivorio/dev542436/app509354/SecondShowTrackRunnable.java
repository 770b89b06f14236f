package com.mivorio.dev542436.app509354;

final class SecondShowTrackRunnable implements Runnable {
    final Radio127505 outer;
    final AudioItem item;
    final ShoutcastInfo info;

    SecondShowTrackRunnable(Radio127505 activity, AudioItem audioitem, ShoutcastInfo shoutcastinfo) {
        outer = activity;
        item = audioitem;
        info = shoutcastinfo;
    }

    @Override
    public final void run() {
        // Swaps dialog 3 for dialog 2 with the applied info, then requests further info for the
        // same URL.
        outer.removeDialog(3);
        Radio127505.applyTrackInfo(outer, item, info);
        Radio127505.refreshDisplay(outer);
        outer.showingTrackInfo = true;
        outer.showDialog(2);
        Radio127505.requestInfo(outer, item.getUrl());
    }
}
