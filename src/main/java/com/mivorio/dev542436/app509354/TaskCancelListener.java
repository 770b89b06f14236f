/*
 * On cancel of the loading dialog, cancels the pending task with interruption, clears the task and
 * item, and removes dialog 3; with no pending task it does nothing.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class TaskCancelListener implements DialogInterface.OnCancelListener {
    final Radio127504 radio;

    TaskCancelListener(Radio127504 activity) {
        radio = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (radio.pendingTask != null) {
            radio.pendingTask.cancel(true);
            radio.pendingTask = null;
            radio.pendingItem = null;
            radio.removeDialog(3);
        }
    }
}
