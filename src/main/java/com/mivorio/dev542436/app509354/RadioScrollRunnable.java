/*
 * Scrolls the given view to the saved trackInfoScrollY, keeping x at 0.
 */
package com.mivorio.dev542436.app509354;

import android.widget.ScrollView;

final class RadioScrollRunnable implements Runnable {
    final Radio127511 radio;
    final ScrollView view;
    RadioScrollRunnable(Radio127511 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }
    public void run(){
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
