/*
 * Clears showingTrackInfo on any button of the dialog it is attached to. The value of which is
 * ignored, so every button acts the same.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class Radio127527ClickListener implements DialogInterface.OnClickListener {
    final Radio127527 activity;

    Radio127527ClickListener(Radio127527 activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
