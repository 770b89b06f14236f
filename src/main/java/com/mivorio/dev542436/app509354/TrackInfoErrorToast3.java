/*
 * Closes dialog 3 on Radio127525 and shows the unable_to_get_track_info message as a long toast.
 */
package com.mivorio.dev542436.app509354;

import android.widget.Toast;

final class TrackInfoErrorToast3
    implements Runnable
{

    final Radio127525 radio;


    TrackInfoErrorToast3(Radio127525 radio127525)
    {
        radio = radio127525;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
