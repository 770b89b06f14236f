package com.mivorio.dev542436.app509354;

import android.view.View;

/**
 * Toggles the current-time view between visible and invisible on each run, choosing the state from
 * showTimeNext and then flipping it. It does nothing while the view is null, and it never reposts
 * itself.
 */
final class Radio127528BlinkTask implements Runnable {
    final Radio127528 activity;

    Radio127528BlinkTask(Radio127528 activity) {
        this.activity = activity;
    }

    public final void run() {
        if (activity.timeCurrentView != null) {
            if (activity.showTimeNext) {
                activity.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            activity.showTimeNext = activity.showTimeNext ? false : true;
        }
    }
}
