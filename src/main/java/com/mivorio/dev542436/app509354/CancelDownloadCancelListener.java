/*
 * On cancelling the dialog, a pending task is cancelled with interruption allowed, and the task,
 * its item and dialog 3 are dropped; with no pending task nothing happens.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class CancelDownloadCancelListener implements DialogInterface.OnCancelListener {
    final Radio127529 radio;

    CancelDownloadCancelListener(Radio127529 radio) {
        this.radio = radio;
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
