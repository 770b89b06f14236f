package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class Radio127521TaskCancelListener implements DialogInterface.OnCancelListener {
    private final Radio127521 radio;

    Radio127521TaskCancelListener(Radio127521 radio) {
        this.radio = radio;
    }

    public final void onCancel(DialogInterface dialog) {
        // Acts only while trackInfoTask exists. cancel(true) may interrupt it before dialog 3 is
        // removed.
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            Radio127521.access$5200(radio);
            Radio127521.access$4800(radio);
            radio.removeDialog(3);
        }
    }
}
