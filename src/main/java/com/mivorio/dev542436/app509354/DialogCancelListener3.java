/*
 * Clears Radio127519's showingTrackInfo flag on cancel, the flag ShowTrackInfoTask and
 * ShowTrackInfoCallback set before showing dialog 2.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class DialogCancelListener3 implements DialogInterface.OnCancelListener  {
    final Radio127519 radio;
    DialogCancelListener3(Radio127519 activity) {
        radio = activity;
    }
    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
