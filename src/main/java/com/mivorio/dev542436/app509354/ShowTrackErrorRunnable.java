/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched; meant to run
 * on the UI thread.
 */
package com.mivorio.dev542436.app509354;

import android.widget.Toast;

final class ShowTrackErrorRunnable implements Runnable {
    final Radio127504 radio;

    ShowTrackErrorRunnable(Radio127504 activity) {
        radio = activity;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
