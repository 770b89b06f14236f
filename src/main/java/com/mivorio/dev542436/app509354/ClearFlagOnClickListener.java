/*
 * Clears showingTrackInfo on a click of any dialog button, whichever is pressed, so the track-info
 * dialog is no longer treated as open.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class ClearFlagOnClickListener implements DialogInterface.OnClickListener {
    final Radio127504 radio;

    ClearFlagOnClickListener(Radio127504 activity) {
        radio = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
