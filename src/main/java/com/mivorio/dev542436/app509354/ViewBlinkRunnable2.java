/*
 * Toggles timeCurrent between visible and invisible on each run, so repeated runs make it blink.
 * showTimeNext holds the state to apply next.
 */
package com.mivorio.dev542436.app509354;

import android.view.View;

final class ViewBlinkRunnable2 implements Runnable {

    ViewBlinkRunnable2(Radio127517 radio) {
        this.radio  = radio;
    }

    final Radio127517 radio;

    // This runs on the UI thread.
        @Override
        public void run() {
            // With no timeCurrent, neither the view nor the flag changes.
            if (radio.timeCurrent != null) {
                if (radio.showTimeNext)
                    radio.timeCurrent.setVisibility(View.VISIBLE);
                else
                    radio.timeCurrent.setVisibility(View.INVISIBLE);

                radio.showTimeNext = !radio.showTimeNext;
            }
        }
    };
