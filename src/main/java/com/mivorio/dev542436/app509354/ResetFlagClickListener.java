/*
 * Any button click, whatever its which value, clears showingTrackInfo on the radio and changes
 * nothing else.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class ResetFlagClickListener implements DialogInterface.OnClickListener {
    final Radio127528 radio;

    ResetFlagClickListener(Radio127528 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
