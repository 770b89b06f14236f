/*
 * Scrolls the track-info view to the saved vertical offset in trackInfoScrollY. The info paths
 * reset it to 0, so new info opens at the top.
 */
package com.mivorio.dev542436.app509354;

import android.widget.ScrollView;

final class Radio127527ScrollRunnable implements Runnable {
    final Radio127527 radio;
    final ScrollView scrollView;

    Radio127527ScrollRunnable(Radio127527 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
