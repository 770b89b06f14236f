/*
 * Clears showingTrackInfo on a Radio127508 screen when the dialog it listens to is cancelled, so
 * the screen no longer treats the track info dialog as open.
 */
package com.mivorio.dev542436.app509354;

/**
 * Dialog cancel listener that resets the showing-track-info flag.
 */
final class DialogCancelListener2 implements android.content.DialogInterface.OnCancelListener {

    final Radio127508 radio;

    DialogCancelListener2(Radio127508 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(android.content.DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
