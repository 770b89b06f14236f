/*
 * With no task in progress, a cancel does nothing at all and dialog 3 is not removed. Otherwise
 * the task is cancelled before its field and the pending item are cleared.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

/**
 * Radio127532's "getting track info" dialog cancelled: the fetch in progress is cancelled and
 * forgotten with its track, and the dialog removed.
 */
final class Radio127532ProgressCancelListener implements DialogInterface.OnCancelListener {
    final Radio127532 radio;

    Radio127532ProgressCancelListener(Radio127532 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.radio.trackInfoTask != null) {
            // true asks that a task already running be interrupted, not only kept from starting.
            this.radio.trackInfoTask.cancel(true);
            Radio127532.clearTrackInfoTask(this.radio);
            Radio127532.clearPendingItem(this.radio);
            this.radio.removeDialog(3);
        }
    }
}
