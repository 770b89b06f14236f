/*
 * Scrolls the given view to x 0 and to the vertical offset in radio.infoScrollY, which is read
 * when the runnable runs rather than when it is built.
 */
package com.mivorio.dev542436.app509354;

import android.widget.ScrollView;

final class Radio127506ScrollRunnable implements Runnable {
    final Radio127506 radio;
    final ScrollView view;

    Radio127506ScrollRunnable(Radio127506 activity, ScrollView layout) {
        this.radio = activity;
        this.view = layout;
    }

    @Override
    public final void run() {
        this.view.scrollTo(0, radio.infoScrollY);
    }
}
