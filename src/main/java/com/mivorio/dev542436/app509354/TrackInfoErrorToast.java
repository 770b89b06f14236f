/*
 * Closes dialog 3 on Radio127543 and shows a long toast saying that track info could not be
 * fetched.
 */
package com.mivorio.dev542436.app509354;

import android.widget.Toast;

final class TrackInfoErrorToast implements Runnable {
    final Radio127543 radio;

    TrackInfoErrorToast(Radio127543 radio127543) {
        this.radio = radio127543;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
