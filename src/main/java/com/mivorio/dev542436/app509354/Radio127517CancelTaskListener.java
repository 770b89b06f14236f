/*
 * When the progress dialog is cancelled, this interrupts the running track info task, clears the
 * stored task and item through the activity's helpers, and removes dialog 3. With no task it does
 * nothing.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class Radio127517CancelTaskListener implements DialogInterface.OnCancelListener {
    final Radio127517 owner;

    Radio127517CancelTaskListener(Radio127517 activity) {
        owner = activity;
    }

    @Override
    public final void onCancel(DialogInterface di) {
        if (owner.trackInfoTask != null) {
            owner.trackInfoTask.cancel(true);
            Radio127517.clearTrackInfoTask(owner);
            Radio127517.clearTrackInfoItem(owner);
            owner.removeDialog(3);
        }
    }
}
