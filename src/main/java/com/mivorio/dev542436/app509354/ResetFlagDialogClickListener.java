/*
 * Any button click, whatever its which value, clears showingTrackInfo, the flag set true before
 * dialog 2 is shown.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class ResetFlagDialogClickListener implements DialogInterface.OnClickListener {
    final Radio127529 radio;

    ResetFlagDialogClickListener(Radio127529 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
