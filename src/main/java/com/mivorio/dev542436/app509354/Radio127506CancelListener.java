/*
 * Sets radio.showingTrackInfo to false when its dialog is cancelled, so the activity stops
 * treating the track info as shown.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class Radio127506CancelListener implements DialogInterface.OnCancelListener {
            Radio127506 radio;
            Radio127506CancelListener(Radio127506 radio) {
                this.radio = radio;
            }
            @Override
            public final void onCancel(DialogInterface dlg) {
                radio.showingTrackInfo = false;
            }
}
