/*
 * Scrolls the given view to x 0 and to the vertical offset in radio.infoScrollY, which is read
 * when the runnable runs, not when it is built.
 */
package com.mivorio.dev542436.app509354;

import android.widget.ScrollView;

final class Radio127505ScrollRunnable implements Runnable {
    final Radio127505 radio;
    final ScrollView view;

    Radio127505ScrollRunnable(Radio127505 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }

    @Override
    public final void run() {
        this.view.scrollTo(0, radio.infoScrollY);
    }
}
