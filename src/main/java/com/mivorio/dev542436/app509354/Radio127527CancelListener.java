/*
 * Clears showingTrackInfo when the dialog it is attached to is cancelled, so the activity no
 * longer treats that dialog as open.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class Radio127527CancelListener implements DialogInterface.OnCancelListener {
    final Radio127527 activity;

    Radio127527CancelListener(Radio127527 activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
