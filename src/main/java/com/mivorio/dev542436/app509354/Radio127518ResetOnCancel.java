/*
 * Cancelling the attached dialog resets the activity's showingTrackInfo flag and does nothing
 * more.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class Radio127518ResetOnCancel implements DialogInterface.OnCancelListener {
    final Radio127518 owner;

    Radio127518ResetOnCancel(Radio127518 activity) {
        owner = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        owner.showingTrackInfo = false;
    }
}
