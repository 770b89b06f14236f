/*
 * Handles cancel of Radio127519's fetching dialog. If a track-info task is still set, it cancels
 * the task, clears it and the pending item, and removes dialog 3.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class TaskCancelOnDismissListener implements DialogInterface.OnCancelListener {
    final Radio127519 radio;
    TaskCancelOnDismissListener(Radio127519 activity) {
        radio = activity;
    }
    @Override
    public final void onCancel(DialogInterface dialog) {
        // After ShowTrackInfoTask or ShowTrackInfoCallback has cleared trackInfoTask, a cancel
        // does nothing.
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
        	radio.trackInfoTask = null;
        	radio.pendingItem = null;
            // Dialog 3: fetching track info
            radio.removeDialog(3);
        }            
    }
 }
