/*
 * Runnable that removes dialog 3 and then shows a long toast saying the track info could not be
 * retrieved.
 */
package com.mivorio.dev542436.app509354;

import android.widget.Toast;

final class Radio127502InfoErrorRunnable
    implements Runnable
    {
        final Radio127502 radio;

        Radio127502InfoErrorRunnable(Radio127502 radio)
        {
            this.radio = radio;
        }

        public final void run()
        {
            radio.removeDialog(3);
            Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }
    }
