/*
 * Scrolls the given ScrollView vertically to trackInfoScrollY with x held at 0. The offset is read
 * when the runnable runs, not when it is constructed.
 */
package com.mivorio.dev542436.app509354;

import android.widget.ScrollView;

/**
 * Scrolls Radio127532's track info back to the offset it had (trackInfoScrollY).
 */
final class Radio127532ScrollToBottom implements Runnable {
    final Radio127532 radio;
    final ScrollView scrollView;

    Radio127532ScrollToBottom(Radio127532 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
