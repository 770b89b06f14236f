/*
 * One run shows or hides currentTimeView according to showTimeNext and then inverts the flag, so
 * repeated runs make the time blink. With no view nothing changes.
 */
package com.mivorio.dev542436.app509354;

import android.view.View;

final class Radio127518BlinkRunnable implements Runnable {
    final Radio127518 radio;

    Radio127518BlinkRunnable(Radio127518 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.currentTimeView != null) {
            if (radio.showTimeNext) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }

            radio.showTimeNext = !radio.showTimeNext;
        }
    }
}
