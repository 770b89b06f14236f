package com.mivorio.dev542436.app509354;

/**
 * Runnable that scrolls the track info scroll view to the
 * last saved scroll position.
 */
final class ScrollToPositionTask implements Runnable {

    final Radio127508 radio;
    final android.widget.ScrollView scrollView;

    ScrollToPositionTask(Radio127508 radio, android.widget.ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    /**
     * Restores the vertical offset from trackInfoScrollY. The horizontal scroll always goes to 0.
     */
    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
