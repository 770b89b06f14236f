/*
 * Runnable that scrolls the track-info ScrollView of Radio127521 to the saved trackInfoScrollY,
 * with the horizontal offset kept at 0.
 */
package com.mivorio.dev542436.app509354;

import android.widget.ScrollView;

final class Radio127521ScrollRunnable implements Runnable {
    private final Radio127521 radio;
    private final ScrollView scrollView;

    Radio127521ScrollRunnable(Radio127521 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
