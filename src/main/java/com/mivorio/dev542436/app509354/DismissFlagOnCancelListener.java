/*
 * Clears the activity's info-dialog flag when the dialog is cancelled rather than closed by a
 * button.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class DismissFlagOnCancelListener
        implements DialogInterface.OnCancelListener {

    DismissFlagOnCancelListener(Radio127516 radio) {
        this.radio = radio;
    }

    final Radio127516 radio;

    @Override
    public void onCancel(DialogInterface dialog) {
        radio.infoDialogShown = false;
    }
}
