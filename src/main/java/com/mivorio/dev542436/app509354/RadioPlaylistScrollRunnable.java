/*
 * Scrolls the given view to the saved trackInfoScrollY, keeping x at 0.
 */
package com.mivorio.dev542436.app509354;

import android.widget.ScrollView;

final class RadioPlaylistScrollRunnable implements Runnable {
    final Radio127512 radio;
    final ScrollView view;
    RadioPlaylistScrollRunnable(Radio127512 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }
    public void run(){
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
