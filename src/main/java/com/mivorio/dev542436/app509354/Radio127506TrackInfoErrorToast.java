/*
 * Removes dialog 3, then shows a long toast with the unable_to_get_track_info string, using the
 * activity as the context for the toast.
 */
package com.mivorio.dev542436.app509354;

import android.widget.Toast;

final class Radio127506TrackInfoErrorToast implements Runnable {
            final Radio127506 radio;
            Radio127506TrackInfoErrorToast(Radio127506 radio) {
                this.radio = radio;
            }
            @Override
            public final void run() {
                radio.removeDialog(3);
                Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
            }
}
