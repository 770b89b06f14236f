/*
 * A click on any button of its dialog, whatever which is, clears radio.showingTrackInfo, as
 * cancelling does in LoadCancelListener127522.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class ResetFlagClickListener127522 implements DialogInterface.OnClickListener {
    final Radio127522 radio;

    ResetFlagClickListener127522(Radio127522 radio) {
        this.radio = radio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.radio.showingTrackInfo = false;
    }
}
