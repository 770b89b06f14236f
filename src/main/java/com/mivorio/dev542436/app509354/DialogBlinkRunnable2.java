/*
 * Toggles the current-time view of Radio127524 between visible and invisible, flipping
 * showTimeNext each time, so successive runs make it blink.
 */
package com.mivorio.dev542436.app509354;

import android.view.View;

final class DialogBlinkRunnable2 implements Runnable {
    DialogBlinkRunnable2(Radio127524 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // With no time view the flag is not flipped either, so the phase is kept.
        if(activity.timeCurrent != null) {
            if(activity.showTimeNext) {
                activity.timeCurrent.setVisibility(View.VISIBLE);
            } else {
                activity.timeCurrent.setVisibility(View.INVISIBLE);
            }

            // The runnable does not repost itself; each run toggles once.
            activity.showTimeNext = !activity.showTimeNext;
        }

    }

    final Radio127524 activity;
}
