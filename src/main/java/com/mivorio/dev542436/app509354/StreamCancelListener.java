/*
 * Clears Radio127544's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class StreamCancelListener implements DialogInterface.OnCancelListener {
    final Radio127544 radio;

    StreamCancelListener(Radio127544 radio127544) {
        this.radio = radio127544;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
