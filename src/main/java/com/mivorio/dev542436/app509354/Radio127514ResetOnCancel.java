/*
 * Clears the owner's track-info-showing flag when the dialog is cancelled, whichever way the
 * cancel arrives.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class Radio127514ResetOnCancel implements DialogInterface.OnCancelListener {
    final Radio127514 radio;

    Radio127514ResetOnCancel(Radio127514 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        radio.showingTrackInfo = false;
    }
}
