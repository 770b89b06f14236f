/*
 * Dialog cancel listener that clears the activity's showingTrackInfo flag, the same effect the
 * matching click listener has on any button press.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class Radio127502InfoCancelListener
    implements android.content.DialogInterface.OnCancelListener
    {
        final Radio127502 radio;

        Radio127502InfoCancelListener(Radio127502 radio)
        {
            this.radio = radio;
        }

        public final void onCancel(DialogInterface dialoginterface)
        {
            radio.showingTrackInfo = false;
        }
    }
