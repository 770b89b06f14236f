/*
 * When its dialog is cancelled and a task is pending, it cancels that task with interruption
 * allowed, clears pendingTask and pendingItem, and removes dialog 3. When no task is pending, it
 * does nothing.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class Radio127505TaskCancelListener implements DialogInterface.OnCancelListener {
    final Radio127505 radio;
    Radio127505TaskCancelListener(Radio127505 radio) {
        this.radio = radio;
    }
    @Override
    public final void onCancel(DialogInterface dlg) {
        if (radio.pendingTask != null) {
            radio.pendingTask.cancel(true);
            radio.pendingTask = null;
            radio.pendingItem = null;
            radio.removeDialog(3);
        }
    }
}
