/*
 * Any button click in the dialog clears showingTrackInfo on Radio127521, whichever button was
 * pressed, since paramInt is ignored.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class Radio127521ClickListener implements DialogInterface.OnClickListener {
    private final Radio127521 radio;

    Radio127521ClickListener(Radio127521 radio) {
        this.radio = radio;
    }

    public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
        radio.showingTrackInfo = false;
    }
}
