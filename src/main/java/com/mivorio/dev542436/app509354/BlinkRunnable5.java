/*
 * Each run shows or hides the radio's current time view by showTimeNext and then flips the flag,
 * so repeated runs blink the text.
 */
package com.mivorio.dev542436.app509354;

import android.view.View;

// Toggle the visibility of the current time view.
final class BlinkRunnable5 implements Runnable {
    final Radio127529 radio;

    BlinkRunnable5(Radio127529 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // With no view, the flag is left unchanged.
        if (radio.currentTimeView != null) {
            if (radio.showTimeNext) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            radio.showTimeNext = !radio.showTimeNext ? true : false;
        }
    }
}
