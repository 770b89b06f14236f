/*
 * Clears the owner's track-info-showing flag when any dialog button is clicked, whichever index is
 * passed.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class Radio127515ResetOnClick implements DialogInterface.OnClickListener {
    final Radio127515 radio;

    Radio127515ResetOnClick(Radio127515 owner) {
        this.radio = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
