/*
 * Scrolls the given ScrollView to the activity's scrollPosition with x held at 0. The position is
 * read when run, not when the runnable is created.
 */
package com.mivorio.dev542436.app509354;

import android.widget.ScrollView;

final class ScrollToRunnable
        implements Runnable {

    ScrollToRunnable(Radio127516 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    final Radio127516 radio;
    final ScrollView scrollView;

    @Override
    public void run() {
        scrollView.scrollTo(0, radio.scrollPosition);
    }
}
