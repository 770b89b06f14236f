/*
 * Scrolls the given ScrollView back to Radio127524's saved vertical offset, trackInfoScrollY, with
 * the horizontal offset fixed at 0.
 */
package com.mivorio.dev542436.app509354;

import android.widget.ScrollView;

final class ScrollRunnable5 implements Runnable {
    ScrollRunnable5(Radio127524 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // The offset is read when run executes, not when the runnable is created.
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }

    final Radio127524 activity;
    final ScrollView scrollView;
}
