/*
 * When the dialog is cancelled while a load task is running, cancels that task with interruption,
 * clears the task and the pending item, and removes dialog 3.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class RadioCancelTaskListener implements DialogInterface.OnCancelListener {
    final Radio127511 radio;
    RadioCancelTaskListener(Radio127511 radio) {
        this.radio = radio;
    }
    public void onCancel(DialogInterface dialog){
        // With no load task, cancelling changes nothing and dialog 3 is left in place.
        if(radio.loadTask != null) {
            radio.loadTask.cancel(true);
            Radio127511.clearLoadTask(radio);
            Radio127511.clearPendingItem(radio);
            radio.removeDialog(3);
        }
    }
}
