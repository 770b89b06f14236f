package com.mivorio.dev542436.app509354;

/**
 * Runnable that dismisses the track info dialog and shows
 * an "unable to get info" toast message in Radio127509.
 */
final class TrackInfoErrorToast22 implements Runnable {

    final Radio127509 radio;

    TrackInfoErrorToast22(Radio127509 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG. Dialog 3 is removed before the message appears.
        android.widget.Toast.makeText(radio, R.string.unable_to_get_track_info, android.widget.Toast.LENGTH_LONG).show();
    }
}
