/*
 * When the dialog it listens to is cancelled on a Radio127509 screen, cancels the pending track
 * task with interruption allowed. It then clears the task and pending item and removes dialog 3.
 * With no task it does nothing.
 */
package com.mivorio.dev542436.app509354;

/**
 * Dialog cancel listener that cancels a pending track loading task.
 */
final class TaskCancelListener22 implements android.content.DialogInterface.OnCancelListener {

    final Radio127509 radio;

    TaskCancelListener22(Radio127509 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(android.content.DialogInterface dialog) {
        if (radio.pendingTask != null) {
            radio.pendingTask.cancel(true);
            radio.clearPendingTask();
            radio.clearPendingItem();
            radio.removeDialog(3);
        }
    }
}
