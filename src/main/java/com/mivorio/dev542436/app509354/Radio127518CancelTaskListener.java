/*
 * Cancelling the progress dialog interrupts any pending info loader, forgets the loader and its
 * item, and removes dialog 3. If no loader is pending, the cancel does nothing.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class Radio127518CancelTaskListener implements DialogInterface.OnCancelListener {
    final Radio127518 owner;

    Radio127518CancelTaskListener(Radio127518 activity) {
        owner = activity;
    }

    @Override
    public final void onCancel(DialogInterface di) {
        if (owner.pendingLoader != null) {
            owner.pendingLoader.cancel(true);
            owner.pendingLoader = null;
            owner.pendingItem = null;
            owner.removeDialog(3);
        }
    }
}
