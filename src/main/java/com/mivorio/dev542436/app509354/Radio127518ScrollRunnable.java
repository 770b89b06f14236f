/*
 * Scrolls the given view vertically to trackInfoScrollY with x kept at 0, reading the value when
 * run rather than when built.
 */
package com.mivorio.dev542436.app509354;

import android.widget.ScrollView;

final class Radio127518ScrollRunnable implements Runnable {
    final Radio127518 radio;
    final ScrollView scrollView;

    Radio127518ScrollRunnable(Radio127518 radio, ScrollView sv) {
        this.radio = radio;
        scrollView = sv;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
