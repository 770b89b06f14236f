/*
 * Cancelling the dialog this is attached to clears the activity's showingTrackInfo flag and has no
 * other effect.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class Radio127517ResetOnCancel implements DialogInterface.OnCancelListener {
    final Radio127517 owner;

    Radio127517ResetOnCancel(Radio127517 activity) {
        owner = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        owner.showingTrackInfo = false;
    }
}
