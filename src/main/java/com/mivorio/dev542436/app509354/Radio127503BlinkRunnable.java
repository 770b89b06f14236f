/*
 * Runnable that toggles the current-time label's visibility on each run, so repeated posts make it
 * blink; while the label is null it does nothing.
 */
package com.mivorio.dev542436.app509354;

import android.view.View;

final class Radio127503BlinkRunnable
    implements Runnable
    {
        final Radio127503 radio;

        Radio127503BlinkRunnable(Radio127503 radio)
        {
            this.radio = radio;
        }

        /**
         * Each run flips showTimeNext, so repeated posts alternate the label between VISIBLE (0) and
         * INVISIBLE (4).
         */
        public final void run()
        {
            if(radio.timeCurrent != null)
            {
                if(radio.showTimeNext)
                    radio.timeCurrent.setVisibility(View.VISIBLE);
                else
                    radio.timeCurrent.setVisibility(View.INVISIBLE);
                // The old value is read before the flip, so the next run shows the opposite state.
                boolean visible = radio.showTimeNext;
                radio.showTimeNext = !visible;
            }
        }
    }
