/*
 * Removes dialog 3, then shows a long toast with the unable_to_get_track_info string, using the
 * radio as the context.
 */
package com.mivorio.dev542436.app509354;

import android.widget.Toast;

final class TrackInfoErrorToast127523 implements Runnable {
    final Radio127523 radio;

    TrackInfoErrorToast127523(Radio127523 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
