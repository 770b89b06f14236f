/*
 * Runnable that scrolls the track-info ScrollView back to the vertical offset saved in
 * Radio127520.trackInfoScrollY, keeping the horizontal offset at 0.
 */
package com.mivorio.dev542436.app509354;

import android.widget.ScrollView;

final class Radio127520ScrollRunnable implements Runnable {
    private final Radio127520 radio;
    private final ScrollView scrollView;

    Radio127520ScrollRunnable(Radio127520 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    public final void run() {
        // The offset is read when run() executes, not when the runnable is built.
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
