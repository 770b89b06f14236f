/*
 * Dialog button handler that clears showingTrackInfo on the activity; the dialog and the button
 * index are ignored.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class Radio127538ClearFlagClickListener
    implements android.content.DialogInterface.OnClickListener
{

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        radio.showingTrackInfo = false;
    }

    private final Radio127538 radio;

    Radio127538ClearFlagClickListener(Radio127538 radio_127538)
    {
        radio = radio_127538;
    }
}
