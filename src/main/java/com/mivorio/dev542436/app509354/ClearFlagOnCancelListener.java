/*
 * Clears showingTrackInfo when the dialog is cancelled, so the activity no longer treats the
 * track-info dialog as open.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class ClearFlagOnCancelListener implements DialogInterface.OnCancelListener {
    final Radio127504 radio;

    ClearFlagOnCancelListener(Radio127504 activity) {
        radio = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
