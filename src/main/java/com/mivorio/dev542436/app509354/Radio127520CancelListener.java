/*
 * Dialog cancellation handler that interrupts a running Radio127520 fetch task, clears the task
 * and the pending item, and removes dialog 3.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class Radio127520CancelListener implements DialogInterface.OnCancelListener {
    private final Radio127520 radio;

    Radio127520CancelListener(Radio127520 radio) {
        this.radio = radio;
    }

    public final void onCancel(DialogInterface dialog) {
        // With no fetch task running this does nothing, so a repeated cancel is harmless.
        if (radio.fetchTask != null) {
            radio.fetchTask.cancel(true);
            radio.fetchTask = null;
            radio.pendingItem = null;
            radio.removeDialog(3);
        }
    }
}
