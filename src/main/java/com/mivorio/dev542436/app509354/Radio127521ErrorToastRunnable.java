/*
 * Removes progress dialog 3 and shows a long toast saying the track info could not be fetched,
 * using the activity as the context.
 */
package com.mivorio.dev542436.app509354;

import android.widget.Toast;

final class Radio127521ErrorToastRunnable implements Runnable {
    private final Radio127521 radio;

    Radio127521ErrorToastRunnable(Radio127521 radio) {
        this.radio = radio;
    }

    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
