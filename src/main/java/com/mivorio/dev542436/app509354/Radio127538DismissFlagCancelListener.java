/*
 * Clears showingTrackInfo when the dialog it is set on is cancelled, as by the back key, so the
 * flag also resets without a button click.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class Radio127538DismissFlagCancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    public final void onCancel(DialogInterface dialoginterface)
    {
        radio.showingTrackInfo = false;
    }

    private final Radio127538 radio;

    Radio127538DismissFlagCancelListener(Radio127538 radio_127538)
    {
        radio = radio_127538;
    }
}
