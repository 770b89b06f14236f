/*
 * When the loading dialog is cancelled, cancels the running load task with interruption, clears
 * the task and pending item through the activity's static helpers and removes dialog 3.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class CacheTaskCancelListener implements DialogInterface.OnCancelListener {
    final Radio127503 radio;

    CacheTaskCancelListener(Radio127503 activity) {
        radio = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no load task running, cancelling does nothing.
        if (radio.loadTask != null) {
            radio.loadTask.cancel(true);
            Radio127503.clearLoadTask(radio);
            Radio127503.clearPendingItem(radio);
            radio.removeDialog(3);
        }
    }
}
