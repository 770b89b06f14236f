/*
 * Makes Radio127525's current-time view blink. Each run shows or hides it according to
 * showTimeNext and then inverts that flag.
 */
package com.mivorio.dev542436.app509354;

import android.view.View;

final class DialogBlinkRunnable3 implements Runnable {
    DialogBlinkRunnable3(Radio127525 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // A null view skips both the visibility change and the flag flip.
        if(this.activity.timeCurrentView != null) {
            if(this.activity.showTimeNext) {
                this.activity.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }

            Radio127525 radio = this.activity;
            // The flag is flipped after the view is set, so the next run does the opposite.
            radio.showTimeNext = !radio.showTimeNext;
        }

    }

    final Radio127525 activity;
}
