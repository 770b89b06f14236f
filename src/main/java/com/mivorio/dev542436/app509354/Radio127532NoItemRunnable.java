/*
 * Unlike the other track-info paths, it leaves the pending item, the info task and
 * showingTrackInfo untouched and opens no dialog. It only removes dialog 3 and shows a long toast.
 */
package com.mivorio.dev542436.app509354;

import android.widget.Toast;

/**
 * Closes Radio127532's dialog 3 when there is no track to show the info of, and says so.
 */
final class Radio127532NoItemRunnable implements Runnable {
    final Radio127532 radio;

    Radio127532NoItemRunnable(Radio127532 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
