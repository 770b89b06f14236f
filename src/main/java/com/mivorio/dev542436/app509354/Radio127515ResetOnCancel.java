/*
 * Clears the owner's track-info-showing flag whenever the dialog is cancelled.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class Radio127515ResetOnCancel implements DialogInterface.OnCancelListener {
    final Radio127515 radio;

    Radio127515ResetOnCancel(Radio127515 owner) {
        this.radio = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
