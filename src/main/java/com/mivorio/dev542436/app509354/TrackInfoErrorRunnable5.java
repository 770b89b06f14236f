/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched, using the
 * activity as context.
 */
package com.mivorio.dev542436.app509354;

import android.widget.Toast;

final class TrackInfoErrorRunnable5
        implements Runnable {

    TrackInfoErrorRunnable5(Radio127516 radio) {
        this.radio = radio;
    }

    final Radio127516 radio;

    @Override
    public void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
