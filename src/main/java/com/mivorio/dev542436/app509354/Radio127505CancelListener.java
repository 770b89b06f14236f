/*
 * Sets radio.showingTrackInfo to false when the dialog it is attached to is cancelled.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class Radio127505CancelListener implements DialogInterface.OnCancelListener {
    final Radio127505 radio;
    Radio127505CancelListener(Radio127505 radio) {
        this.radio = radio;
    }
    @Override
    public final void onCancel(DialogInterface dlg) {
        radio.showingTrackInfo = false;
    }
}
