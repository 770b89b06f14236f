/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.mivorio.dev542436.app509354;

import android.widget.Toast;

final class RadioPlaylistTrackErrorToast implements Runnable {
    final Radio127512 radio;
    RadioPlaylistTrackErrorToast(Radio127512 radio) {
        this.radio = radio;
    }
    public void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
