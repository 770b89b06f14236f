/*
 * On cancelling the dialog, a running track info task is cancelled with interruption allowed, then
 * clearTrackInfoTask and clearGettingTrackInfo run and dialog 3 is removed; with no task nothing
 * happens.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class CancelTaskCancelListener implements DialogInterface.OnCancelListener {
    final Radio127528 radio;

    CancelTaskCancelListener(Radio127528 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            Radio127528.clearTrackInfoTask(radio);
            Radio127528.clearGettingTrackInfo(radio);
            radio.removeDialog(3);
        }
    }
}
