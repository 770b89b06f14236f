package com.mivorio.dev542436.app509354;

import android.view.View;

/**
 * Runnable that makes the current time display blink
 * (visible/invisible alternation).
 */
final class BlinkIndicatorTask implements Runnable {

    final Radio127509 radio;

    BlinkIndicatorTask(Radio127509 radio) {
        this.radio = radio;
    }

    /**
     * Each run shows or hides the time view and then flips showTimeNext, so repeated runs
     * alternate. It does nothing while timeCurrent is null.
     */
    @Override
    public final void run() {
        if (radio.timeCurrent != null) {
            if (radio.showTimeNext) {
                radio.timeCurrent.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrent.setVisibility(View.INVISIBLE);
            }
            radio.showTimeNext = !radio.showTimeNext;
        }
    }
}
