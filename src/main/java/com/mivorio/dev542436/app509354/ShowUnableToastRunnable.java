/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string, using the
 * radio as context.
 */
package com.mivorio.dev542436.app509354;

import android.widget.Toast;

final class ShowUnableToastRunnable implements Runnable {
    final Radio127529 radio;

    ShowUnableToastRunnable(Radio127529 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast toast = Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG);
        toast.show();
    }
}
