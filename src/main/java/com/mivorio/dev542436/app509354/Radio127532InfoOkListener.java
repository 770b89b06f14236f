/*
 * Lowers the same showingTrackInfo flag as the cancel listener, so closing the info dialog either
 * way leaves the activity in the same state.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

/**
 * OK on Radio127532's track info dialog: the dialog is no longer shown.
 */
final class Radio127532InfoOkListener implements DialogInterface.OnClickListener {
    final Radio127532 radio;

    Radio127532InfoOkListener(Radio127532 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.radio.showingTrackInfo = false;
    }
}
