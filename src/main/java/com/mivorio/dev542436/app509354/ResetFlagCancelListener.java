/*
 * Cancelling the dialog clears showingTrackInfo, the flag set true just before dialog 2 is shown.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class ResetFlagCancelListener implements DialogInterface.OnCancelListener {
    final Radio127529 radio;

    ResetFlagCancelListener(Radio127529 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
