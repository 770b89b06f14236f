/*
 * Scrolls the given view to x 0 and y trackInfoScrollY, reading the value when run rather than
 * when built.
 */
package com.mivorio.dev542436.app509354;

import android.widget.ScrollView;

final class ScrollToPositionRunnable5 implements Runnable {
    final Radio127528 radio;
    final ScrollView scrollView;

    ScrollToPositionRunnable5(Radio127528 radio, ScrollView view) {
        this.radio = radio;
        this.scrollView = view;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
