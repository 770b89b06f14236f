/*
 * When the dialog this listener is attached to is cancelled, stops Radio127544's running info task
 * with interruption, forgets the task and its pending track, and removes dialog 3.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class StreamLoadCancelListener implements DialogInterface.OnCancelListener {
    final Radio127544 radio;

    StreamLoadCancelListener(Radio127544 radio127544) {
        this.radio = radio127544;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task set, cancelling does nothing, and dialog 3 is not removed here.
        if (this.radio.currentTask != null) {
            this.radio.currentTask.cancel(true);
            this.radio.currentTask = null;
            this.radio.pendingTrack = null;
            this.radio.removeDialog(3);
        }
    }
}
