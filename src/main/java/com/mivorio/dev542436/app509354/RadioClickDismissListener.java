/*
 * Clears radio's showingTrackInfo when any button of the dialog it is attached to is clicked;
 * which button was clicked is not checked.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class RadioClickDismissListener implements DialogInterface.OnClickListener {
    final Radio127511 radio;
    RadioClickDismissListener(Radio127511 radio) {
        this.radio = radio;
    }
    public void onClick(DialogInterface dialog, int which){
        radio.showingTrackInfo = false;
    }
}
