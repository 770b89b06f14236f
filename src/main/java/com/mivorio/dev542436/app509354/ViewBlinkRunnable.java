/*
 * Toggles timeView between visible and invisible on each run, so repeated runs make it blink.
 * showTimeNext holds the state to apply next.
 */
package com.mivorio.dev542436.app509354;

import android.view.View;

final class ViewBlinkRunnable implements Runnable {

    ViewBlinkRunnable(Radio127516 radio) {
        this.radio  = radio;
    }

    final Radio127516 radio;

    // This runs on the UI thread.
        @Override
        public void run() {
            // With no timeView, neither the view nor the flag changes.
            if (radio.timeView != null) {
                if (radio.showTimeNext)
                    radio.timeView.setVisibility(View.VISIBLE);
                else
                    radio.timeView.setVisibility(View.INVISIBLE);

                radio.showTimeNext = !radio.showTimeNext;
            }
        }
    };
