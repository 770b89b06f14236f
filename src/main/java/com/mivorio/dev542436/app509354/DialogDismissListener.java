/*
 * Clears Radio127524's showingTrackInfo flag when a dialog is cancelled, for example by the back
 * key.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnCancelListener {
    DialogDismissListener(Radio127524 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity.showingTrackInfo = false;
    }

    final Radio127524 activity;
}
