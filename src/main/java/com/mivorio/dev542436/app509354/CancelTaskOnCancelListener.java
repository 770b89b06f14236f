package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener
        implements DialogInterface.OnCancelListener {

    CancelTaskOnCancelListener(Radio127516 radio) {
        this.radio = radio;
    }

    final Radio127516 radio;

    @Override
    public void onCancel(DialogInterface dialog) {
        // Be sure to stop any running async track info task.
        // We also need to reset the state and remove the progress
        // dialog.
        if (radio.trackInfoTask != null) {
            // cancel(true) may interrupt the task's thread. With no task set, nothing is reset and
            // dialog 3 stays.
            radio.trackInfoTask.cancel(true);

            radio.resetTrackState();
            radio.clearTrackFields();
            radio.removeDialog(3);
        }
    }

};
