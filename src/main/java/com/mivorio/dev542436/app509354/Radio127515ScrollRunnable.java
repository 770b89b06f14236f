/*
 * Scrolls the given view to the owner's stored track-info vertical offset, with the horizontal
 * position kept at zero.
 */
package com.mivorio.dev542436.app509354;

import android.widget.ScrollView;

final class Radio127515ScrollRunnable implements Runnable {
    final Radio127515 radio;
    final ScrollView scrollView;

    Radio127515ScrollRunnable(Radio127515 owner, ScrollView view) {
        this.radio = owner;
        this.scrollView = view;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
