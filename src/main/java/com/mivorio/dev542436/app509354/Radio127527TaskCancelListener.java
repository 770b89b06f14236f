/*
 * When the dialog is cancelled, this cancels the running track-info task, clears it and the
 * pending item, and removes dialog 3. With no task running, nothing happens.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class Radio127527TaskCancelListener implements DialogInterface.OnCancelListener {
    final Radio127527 activity;

    Radio127527TaskCancelListener(Radio127527 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.currentTask != null) {
            activity.currentTask.cancel(true);
            activity.currentTask = null;
            activity.pendingItem = null;
            activity.removeDialog(3);
        }
    }
}
