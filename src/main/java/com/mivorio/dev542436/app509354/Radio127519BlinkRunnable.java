package com.mivorio.dev542436.app509354;

import android.view.View;

/**
 * Each run flips timeCurrent between visible and invisible. A null view skips the toggle and
 * leaves showTimeNext unchanged.
 */
final class Radio127519BlinkRunnable implements Runnable {
    final Radio127519 radio;

    Radio127519BlinkRunnable(Radio127519 radio) {
        this.radio = radio;
    }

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
