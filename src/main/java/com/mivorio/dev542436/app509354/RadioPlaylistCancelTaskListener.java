/*
 * When the dialog is cancelled while currentTask is running, cancels it with interruption, nulls
 * the task and pendingItem, and removes dialog 3.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class RadioPlaylistCancelTaskListener implements DialogInterface.OnCancelListener {
    final Radio127512 radio;
    RadioPlaylistCancelTaskListener(Radio127512 radio) {
        this.radio = radio;
    }
    public void onCancel(DialogInterface dialog){
        if(radio.currentTask != null) {
            radio.currentTask.cancel(true);
            radio.currentTask = null;
            radio.pendingItem = null;
            radio.removeDialog(3);
        }
    }
}
