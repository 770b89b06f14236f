/*
 * Toggles Radio127511's elapsed-time view once per run, reading and writing the screen's shared
 * showTimeNext flag. Posting it repeatedly makes the time blink.
 */
package com.mivorio.dev542436.app509354;

import android.view.View;

/**
 * Each run flips Radio127511's elapsed time between visible and invisible, so it blinks while
 * paused. showTimeNext holds this run's state and is then inverted.
 */
final class TimeBlinkListener implements Runnable {
    final Radio127511 radio;

    TimeBlinkListener(Radio127511 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // With no time view, the flag is left as it is, so the next run starts from the same
        // state.
        if (radio.currentTimeView != null) {
            radio.currentTimeView.setVisibility(radio.showTimeNext ? View.VISIBLE : View.INVISIBLE);
            radio.showTimeNext = !radio.showTimeNext;
        }
    }
}
