/*
 * Scrolls the given ScrollView to trackInfoScrollY. The offset is read when run executes, not when
 * the runnable is created.
 */
package com.mivorio.dev542436.app509354;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {
    private final Radio127540 radio;

    private final ScrollView scrollView;

    ScrollRunnable(Radio127540 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    /**
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
