/*
 * Switches Radio127544's current-time view between visible and invisible on each run, so repeated
 * runs make it blink.
 */
package com.mivorio.dev542436.app509354;

import android.view.View;

final class PlayIndicatorBlinker implements Runnable {
    final Radio127544 radio;

    PlayIndicatorBlinker(Radio127544 radio127544) {
        this.radio = radio127544;
    }

    @Override
    public final void run() {
        if (this.radio.timeCurrentView != null) {
            // showTimeNext picks this run's visibility and is then flipped. A null view leaves the
            // flag unchanged.
            if (this.radio.showTimeNext) {
                this.radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            this.radio.showTimeNext = !this.radio.showTimeNext;
        }
    }
}
