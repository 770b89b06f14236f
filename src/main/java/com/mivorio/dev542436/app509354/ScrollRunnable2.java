/*
 * Moves the given ScrollView to the vertical offset trackInfoScrollY. The value is read at run
 * time, so later changes to that field apply.
 */
package com.mivorio.dev542436.app509354;

import android.widget.ScrollView;

final class ScrollRunnable2 implements Runnable {
    private final Radio127541 radio;

    private final ScrollView scrollView;

    ScrollRunnable2(Radio127541 radio, ScrollView scrollView) {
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
