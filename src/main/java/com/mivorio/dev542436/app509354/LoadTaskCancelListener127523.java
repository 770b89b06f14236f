/*
 * If a track info task is outstanding when its dialog is cancelled, the task is cancelled with
 * cancel(true), the task and pendingTrackItem are cleared and dialog 3 is removed. With no task,
 * nothing happens.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class LoadTaskCancelListener127523 implements DialogInterface.OnCancelListener {
    final Radio127523 radio;

    LoadTaskCancelListener127523(Radio127523 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (this.radio.trackInfoTask != null) {
            this.radio.trackInfoTask.cancel(true);
            this.radio.trackInfoTask = null;
            this.radio.pendingTrackItem = null;
            this.radio.removeDialog(3);
        }
    }
}
