package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class Radio127506TaskCancelListener implements DialogInterface.OnCancelListener {
    final Radio127506 radio;
    Radio127506TaskCancelListener(Radio127506 abc) {
        radio = abc;
    }
    @Override
    public final void onCancel(DialogInterface dlg) {
        // With no current task this does nothing; cancel(true) may also interrupt a running task.
        if (radio.currentInfoTask != null) {
            radio.currentInfoTask.cancel(true);
            Radio127506.resetTrackInfo(radio);
            radio.hideRefreshProgress();
            radio.removeDialog(3);
        }
    }
}
