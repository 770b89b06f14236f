/*
 * Clears Radio127543's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled, so the radio no longer counts the info as shown.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class PlaybackCancelListener implements DialogInterface.OnCancelListener {
    final Radio127543 radio;

    PlaybackCancelListener(Radio127543 radio127543) {
        this.radio = radio127543;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
