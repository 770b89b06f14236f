/*
 * Clears the owner's track-info-showing flag when any dialog button is clicked, whatever button
 * index is passed.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class Radio127514ResetOnClick implements DialogInterface.OnClickListener {
    final Radio127514 radio;

    Radio127514ResetOnClick(Radio127514 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        radio.showingTrackInfo = false;
    }
}
