/*
 * Clears showingTrackInfo when the dialog it is attached to is cancelled, so the activity no
 * longer treats that dialog as open.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class Radio127528CancelListener implements DialogInterface.OnCancelListener {
    final Radio127528 activity;

    Radio127528CancelListener(Radio127528 activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
