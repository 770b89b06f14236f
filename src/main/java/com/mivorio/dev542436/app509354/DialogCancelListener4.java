/*
 * Cancels Radio127524's pending track load when the dialog is cancelled, clearing the pending load
 * and track and removing dialog 3.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class DialogCancelListener4 implements DialogInterface.OnCancelListener {
    DialogCancelListener4(Radio127524 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Nothing happens when no load is pending.
        if(this.activity.pendingLoad != null) {
            // cancel(true) is called before the reference is dropped, so the running load is told
            // to stop.
            this.activity.pendingLoad.cancel(true);
            this.activity.pendingLoad = null;
            this.activity.pendingTrack = null;
            this.activity.removeDialog(3);
        }

    }

    final Radio127524 activity;
}
