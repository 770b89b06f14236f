/*
 * Clears radio's showingTrackInfo when the dialog it is attached to is cancelled, for example with
 * the back key.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class RadioPlaylistCancelDismissListener implements DialogInterface.OnCancelListener {
    final Radio127512 radio;
    RadioPlaylistCancelDismissListener(Radio127512 radio) {
        this.radio = radio;
    }
    public void onCancel(DialogInterface dialog){
        radio.showingTrackInfo = false;
    }
}
