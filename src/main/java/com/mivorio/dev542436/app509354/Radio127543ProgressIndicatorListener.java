/*
 * Single toggle step for the paused-time blink. It keeps no state, reads the current visibility on
 * each run and never reposts itself, so the caller sets the timing.
 */
package com.mivorio.dev542436.app509354;

import android.view.View;

/**
 * Each run flips Radio127543's time view between visible and invisible, so posting it repeatedly
 * makes the time blink.
 */
final class Radio127543ProgressIndicatorListener implements Runnable {
    final Radio127543 radio;

    Radio127543ProgressIndicatorListener(Radio127543 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // A null time view makes the run do nothing.
        if (radio.timeText != null) {
            radio.timeText.setVisibility(radio.timeText.getVisibility() == View.VISIBLE
                    ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
