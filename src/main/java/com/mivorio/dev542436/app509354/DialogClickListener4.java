/*
 * Clears Radio127524's showingTrackInfo flag when a button of the track-info dialog is clicked.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class DialogClickListener4 implements DialogInterface.OnClickListener {
    DialogClickListener4(Radio127524 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.showingTrackInfo = false;
    }

    final Radio127524 activity;
}
