/*
 * Scrolls the given view to the activity's scrollY with x kept at 0; scrollY is read when the
 * runnable runs, not when it is built.
 */
package com.mivorio.dev542436.app509354;

import android.widget.ScrollView;

final class Radio127517ScrollRunnable implements Runnable {
    final Radio127517 radio;
    final ScrollView scrollView;

    Radio127517ScrollRunnable(Radio127517 radio, ScrollView sv) {
        this.radio = radio;
        scrollView = sv;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.scrollY);
    }
}
