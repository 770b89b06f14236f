/*
 * When the dialog it listens to is cancelled on a Radio127508 screen, cancels the running track
 * task with interruption allowed. It then clears the task and pending item and removes dialog 3.
 * With no task it does nothing.
 */
package com.mivorio.dev542436.app509354;

/**
 * Dialog cancel listener that cancels a pending track loading task.
 */
final class TaskCancelListener2 implements android.content.DialogInterface.OnCancelListener {

    final Radio127508 radio;

    TaskCancelListener2(Radio127508 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(android.content.DialogInterface dialog) {
        if (radio.currentTask != null) {
            radio.currentTask.cancel(true);
            radio.currentTask = null;
            radio.pendingItem = null;
            radio.removeDialog(3);
        }
    }
}
