/*
 * Cancelling the dialog interrupts any running info task and clears the owner's task and pending
 * track item. It then removes dialog 3. If no task exists, nothing happens.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class Radio127515CancelLoadOnCancel implements DialogInterface.OnCancelListener {
    final Radio127515 radio;

    Radio127515CancelLoadOnCancel(Radio127515 owner) {
        this.radio = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if(radio.infoTask != null) {
            radio.infoTask.cancel(true);
            Radio127515.clearInfoTask(radio);
            Radio127515.clearPendingTrackItem(radio);
            radio.removeDialog(3);
        }
    }
}
