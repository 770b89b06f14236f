package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class Radio127521TaskCancelListener implements DialogInterface.OnCancelListener {
    private final Radio127521 radio;

    Radio127521TaskCancelListener(Radio127521 radio) {
        this.radio = radio;
    }

    public final void onCancel(DialogInterface dialog) {
        // Acts only while trackInfoLoader exists. cancel(true) may interrupt it before dialog 3 is
        // removed.
        if (radio.trackInfoLoader != null) {
            radio.trackInfoLoader.cancel(true);
            radio.trackInfoLoader = null;
            radio.pendingTrack = null;
            radio.removeDialog(3);
        }
    }
}
