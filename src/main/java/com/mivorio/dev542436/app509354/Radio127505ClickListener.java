/*
 * Sets radio.showingTrackInfo to false when any button of its dialog is clicked, whatever the
 * button id.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class Radio127505ClickListener implements DialogInterface.OnClickListener {
    final Radio127505 radio;
    Radio127505ClickListener(Radio127505 radio) {
        this.radio = radio;
    }
    @Override
    public final void onClick(DialogInterface dlg, int id) {
        radio.showingTrackInfo = false;
    }
}
