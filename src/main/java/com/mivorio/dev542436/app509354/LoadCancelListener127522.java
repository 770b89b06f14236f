/*
 * Cancelling the dialog it listens to clears radio.showingTrackInfo, the flag
 * TrackInfoCallback127522 sets just before showing dialog 2.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class LoadCancelListener127522 implements DialogInterface.OnCancelListener {
    final Radio127522 radio;

    LoadCancelListener127522(Radio127522 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
