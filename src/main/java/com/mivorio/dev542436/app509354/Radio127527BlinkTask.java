/*
 * Toggles the current-time text between visible and invisible on each run, choosing the state from
 * showTimeNext and then flipping it. It does nothing while the view is null, and it never reposts
 * itself.
 */
package com.mivorio.dev542436.app509354;

import android.view.View;

final class Radio127527BlinkTask implements Runnable {
    final Radio127527 activity;

    Radio127527BlinkTask(Radio127527 activity) {
        this.activity = activity;
    }

    public final void run() {
        if (activity.timeCurrentText != null) {
            if (activity.showTimeNext) {
                activity.timeCurrentText.setVisibility(View.VISIBLE);
            } else {
                activity.timeCurrentText.setVisibility(View.INVISIBLE);
            }
            activity.showTimeNext = activity.showTimeNext ? false : true;
        }
    }
}
