/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched, using the owner
 * as the context.
 */
package com.mivorio.dev542436.app509354;

import android.widget.Toast;

final class Radio127514TrackErrorRunnable implements Runnable {
    final Radio127514 radio;

    Radio127514TrackErrorRunnable(Radio127514 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
