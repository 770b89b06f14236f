package com.mivorio.dev542436.app509354;

/**
 * Runnable that dismisses the track info dialog and shows
 * an "unable to get info" toast message.
 */
final class TrackInfoErrorToast2 implements Runnable {

    final Radio127508 radio;

    TrackInfoErrorToast2(Radio127508 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG. The activity itself serves as the context.
        android.widget.Toast.makeText(radio, R.string.unable_to_get_track_info, android.widget.Toast.LENGTH_LONG).show();
    }
}
