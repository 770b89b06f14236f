/*
 * Scrolls the given view to x 0 and y trackInfoScrollY, reading the value when run rather than
 * when built.
 */
package com.mivorio.dev542436.app509354;

import android.widget.ScrollView;

final class ScrollToOffsetRunnable implements Runnable {
    final Radio127529 radio;
    final ScrollView scrollView;

    ScrollToOffsetRunnable(Radio127529 radio, ScrollView view) {
        this.radio = radio;
        this.scrollView = view;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
