package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class DialogCancelListener4 implements DialogInterface.OnCancelListener {
    DialogCancelListener4(Radio127524 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if(this.activity.trackInfoLoader != null) {
            this.activity.trackInfoLoader.cancel(true);
            this.activity.dismissTrackInfoDialogs();
            this.activity.cancelTrackInfoDialogs();
            this.activity.removeDialog(3);
        }

    }

    final Radio127524 activity;
}
