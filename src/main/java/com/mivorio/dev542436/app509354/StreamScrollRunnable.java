/*
 * Scrolls a ScrollView to Radio127544's saved trackInfoScrollY, with the horizontal offset fixed
 * at 0.
 */
package com.mivorio.dev542436.app509354;

import android.widget.ScrollView;

final class StreamScrollRunnable implements Runnable {
    final ScrollView scrollView;

    final Radio127544 radio;

    StreamScrollRunnable(Radio127544 radio127544, ScrollView scrollView) {
        this.radio = radio127544;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
