/*
 * Each run flips the current-time view between visible and invisible, so posting it repeatedly
 * makes the view blink; showTimeNext holds the next state and is left unchanged when the view is
 * null.
 */
package com.mivorio.dev542436.app509354;

import android.view.View;

final class BlinkRunnable3 implements Runnable {
    final Radio127504 radio;

    BlinkRunnable3(Radio127504 activity) {
        radio = activity;
    }

    @Override
    public final void run() {
        if (radio.timeCurrentView != null) {
            if (radio.showTimeNext) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            radio.showTimeNext = !radio.showTimeNext;
        }
    }
}
