/*
 * Clears the activity's info-dialog flag on any button click, whatever whichButton holds.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class ClearFlagOnClickListener2
        implements DialogInterface.OnClickListener {

    ClearFlagOnClickListener2(Radio127516 radio) {
        this.radio = radio;
    }

    final Radio127516 radio;

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        radio.infoDialogShown = false;
    }
}
