/*
 * Scrolls a ScrollView to Radio127543's saved trackInfoScrollY, with the horizontal offset fixed
 * at 0.
 */
package com.mivorio.dev542436.app509354;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {
    final ScrollView scrollView;

    final Radio127543 radio;

    ScrollToPositionRunnable(Radio127543 radio127543, ScrollView scrollView) {
        this.radio = radio127543;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
