/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched, using the owner
 * as the context.
 */
package com.mivorio.dev542436.app509354;

import android.widget.Toast;

final class Radio127515TrackErrorRunnable implements Runnable {
    final Radio127515 radio;

    Radio127515TrackErrorRunnable(Radio127515 owner) {
        this.radio = owner;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
