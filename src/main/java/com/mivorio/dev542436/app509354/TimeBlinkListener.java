package com.mivorio.dev542436.app509354;

import android.view.View;

/**
 * Each run flips Radio127511's elapsed time between visible and invisible, so it blinks while
 * paused. keepScreenOn holds this run's state and is then inverted.
 */
final class TimeBlinkListener implements Runnable {
    final Radio127511 radio;

    TimeBlinkListener(Radio127511 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.currentTimeView != null) {
            radio.currentTimeView.setVisibility(radio.keepScreenOn ? View.VISIBLE : View.INVISIBLE);
            radio.keepScreenOn = !radio.keepScreenOn;
        }
    }
}
