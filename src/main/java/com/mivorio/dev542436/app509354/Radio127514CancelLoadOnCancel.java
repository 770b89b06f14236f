/*
 * Cancelling the dialog interrupts any running info load and clears the owner's task and pending
 * item. It then removes dialog 3. If no task is set, nothing happens.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class Radio127514CancelLoadOnCancel implements DialogInterface.OnCancelListener {
    final Radio127514 radio;

    Radio127514CancelLoadOnCancel(Radio127514 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        if(radio.infoLoadTask != null) {
            radio.infoLoadTask.cancel(true);
            radio.infoLoadTask = null;
            radio.pendingItem = null;
            radio.removeDialog(3);
        }
    }
}
