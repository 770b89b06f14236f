/*
 * Scrolls the given ScrollView to the stored radio.trackInfoScrollY, always at x 0;
 * TrackInfoCallback127523 resets that offset to 0 for each item.
 */
package com.mivorio.dev542436.app509354;

import android.widget.ScrollView;

final class ScrollToPositionTask127523 implements Runnable {
    final Radio127523 radio;
    final ScrollView scroller;

    ScrollToPositionTask127523(Radio127523 radio, ScrollView scroller) {
        this.radio = radio;
        this.scroller = scroller;
    }

    @Override
    public void run() {
        this.scroller.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
