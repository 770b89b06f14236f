/*
 * When run, scrolls the given ScrollView to horizontal 0 and the saved vertical offset
 * trackInfoScrollY, restoring the track-info position.
 */
package com.mivorio.dev542436.app509354;

import android.widget.ScrollView;

final class ScrollToPositionRunnable3 implements Runnable {
    final Radio127503 radio;
    final ScrollView scrollView;

    ScrollToPositionRunnable3(Radio127503 activity, ScrollView scrollview) {
        radio = activity;
        scrollView = scrollview;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
