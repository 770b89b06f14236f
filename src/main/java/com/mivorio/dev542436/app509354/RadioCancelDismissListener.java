/*
 * Clears radio's showingTrackInfo when the dialog it is attached to is cancelled, for example with
 * the back key.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class RadioCancelDismissListener implements DialogInterface.OnCancelListener {
    final Radio127511 radio;
    RadioCancelDismissListener(Radio127511 radio) {
        this.radio = radio;
    }
    public void onCancel(DialogInterface dialog){
        radio.showingTrackInfo = false;
    }
}
