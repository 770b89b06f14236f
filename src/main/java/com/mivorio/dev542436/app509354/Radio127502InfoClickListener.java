/*
 * Dialog click listener that clears showingTrackInfo whichever button is pressed, since the button
 * index is ignored.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class Radio127502InfoClickListener
    implements android.content.DialogInterface.OnClickListener
    {
        final Radio127502 radio;

        Radio127502InfoClickListener(Radio127502 radio)
        {
            this.radio = radio;
        }

        public final void onClick(DialogInterface dialoginterface, int i)
        {
            radio.showingTrackInfo = false;
        }
    }
