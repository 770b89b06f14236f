/*
 * Flips the owner's time view once per run, using the owner's flag to pick the next visibility. If
 * the view is null, nothing changes, not even the flag.
 */
package com.mivorio.dev542436.app509354;

import android.view.View;

final class Radio127515BlinkRunnable implements Runnable {
    final Radio127515 radio;

    Radio127515BlinkRunnable(Radio127515 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if(radio.currentTimeView != null) {
            // Alternates the time view between visible and invisible on each run
            if(radio.showTimeNext)
                radio.currentTimeView.setVisibility(View.VISIBLE);
            else
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            // The flag is flipped after it is applied, so the next run does the opposite: visible
            // now means invisible next time.
            radio.showTimeNext = !radio.showTimeNext;
        }
    }
}
