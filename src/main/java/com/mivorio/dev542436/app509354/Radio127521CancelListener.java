/*
 * Clears showingTrackInfo on Radio127521 when its dialog is cancelled, so the activity no longer
 * counts the track info as shown.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class Radio127521CancelListener implements DialogInterface.OnCancelListener {
    private final Radio127521 radio;

    Radio127521CancelListener(Radio127521 radio) {
        this.radio = radio;
    }

    public final void onCancel(DialogInterface paramDialogInterface) {
        radio.showingTrackInfo = false;
    }
}
