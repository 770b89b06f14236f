/*
 * Closes the progress dialog and shows a long toast saying that track info could not be loaded.
 */
package com.mivorio.dev542436.app509354;

import android.widget.Toast;

final class Radio127518ToastRunnable implements Runnable {
    final Radio127518 radio;

    Radio127518ToastRunnable(Radio127518 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
