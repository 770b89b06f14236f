/*
 * Clears showingTrackInfo, which Radio127532InfoCallback and Radio127532LoadFailureRunnable set
 * when they open dialog 2. A cancel and an OK press end in the same state.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

/**
 * Radio127532's track info dialog cancelled: it is no longer shown.
 */
final class Radio127532InfoCancelListener implements DialogInterface.OnCancelListener {
    final Radio127532 radio;

    Radio127532InfoCancelListener(Radio127532 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
