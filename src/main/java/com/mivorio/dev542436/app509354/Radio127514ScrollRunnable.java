/*
 * Scrolls the given view to the owner's stored track-info vertical offset, with the horizontal
 * position kept at zero.
 */
package com.mivorio.dev542436.app509354;

import android.widget.ScrollView;

final class Radio127514ScrollRunnable implements Runnable {
    final Radio127514 radio;
    final ScrollView scrollView;

    Radio127514ScrollRunnable(Radio127514 radio, ScrollView scrollview) {
        this.radio = radio;
        scrollView = scrollview;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
