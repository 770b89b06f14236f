package com.mivorio.dev542436.app509354;

/**
 * Runnable that scrolls the track info scroll view to the
 * saved scroll position in Radio127509.
 */
final class ScrollToPositionTask2 implements Runnable {

    final Radio127509 radio;
    final android.widget.ScrollView scrollView;

    ScrollToPositionTask2(Radio127509 radio, android.widget.ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    /**
     * Restores the vertical offset from trackInfoScrollY. The horizontal position always resets to
     * 0.
     */
    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
