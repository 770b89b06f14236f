/*
 * When its dialog is cancelled and an info task exists, it cancels that task with interruption
 * allowed, clears currentInfoTask and pendingItem, and removes dialog 3. Otherwise it does
 * nothing.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class Radio127506TaskCancelListener implements DialogInterface.OnCancelListener {
    final Radio127506 radio;
    Radio127506TaskCancelListener(Radio127506 radio) {
        this.radio = radio;
    }
    @Override
    public final void onCancel(DialogInterface dlg) {
        if (radio.currentInfoTask != null) {
            radio.currentInfoTask.cancel(true);
            radio.currentInfoTask = null;
            radio.pendingItem = null;
            radio.removeDialog(3);
        }
    }
}
