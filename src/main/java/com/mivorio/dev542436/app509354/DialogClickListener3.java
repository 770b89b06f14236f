/*
 * Clears Radio127519's showingTrackInfo flag whichever button is pressed, matching what
 * DialogCancelListener3 does on cancel.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class DialogClickListener3 implements DialogInterface.OnClickListener {
    final Radio127519 radio;
    DialogClickListener3(Radio127519 activity) {
        radio = activity;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
