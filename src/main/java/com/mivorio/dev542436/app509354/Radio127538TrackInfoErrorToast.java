/*
 * Closes dialog 3 and shows a long toast that the track info could not be got. The pending track
 * and metadata task are left as they are.
 */
package com.mivorio.dev542436.app509354;

import android.widget.Toast;

final class Radio127538TrackInfoErrorToast
    implements Runnable
{

    public final void run()
    {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    private final Radio127538 radio;

    Radio127538TrackInfoErrorToast(Radio127538 radio_127538)
    {
        radio = radio_127538;
    }
}// class Radio127538TrackInfoErrorToast
