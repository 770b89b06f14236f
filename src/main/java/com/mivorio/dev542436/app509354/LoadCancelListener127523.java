/*
 * Cancelling the dialog it listens to clears radio.showingTrackInfo, the flag
 * TrackInfoCallback127523 sets just before showing dialog 2.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class LoadCancelListener127523 implements DialogInterface.OnCancelListener {
    final Radio127523 radio;

    LoadCancelListener127523(Radio127523 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
