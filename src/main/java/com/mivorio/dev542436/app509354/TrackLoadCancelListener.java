/*
 * When the dialog this listener is attached to is cancelled, stops Radio127543's running info task
 * with interruption, forgets the task and its pending item, and removes dialog 3.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class TrackLoadCancelListener implements DialogInterface.OnCancelListener {
    final Radio127543 radio;

    TrackLoadCancelListener(Radio127543 radio127543) {
        this.radio = radio127543;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task set, cancelling does nothing, and dialog 3 is not removed here.
        if (this.radio.trackInfoTask != null) {
            this.radio.trackInfoTask.cancel(true);
            this.radio.trackInfoTask = null;
            this.radio.pendingItem = null;
            this.radio.removeDialog(3);
        }
    }
}
