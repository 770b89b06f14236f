package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

/**
 * Cancelling interrupts trackInfoLoader and resets track info and dialog 3; with no task set,
 * nothing is reset.
 */
final class Radio127537CancelTaskCancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    public final void onCancel(DialogInterface dialoginterface)
    {
        if(radio.trackInfoLoader != null){
            radio.trackInfoLoader.cancel(true);
            Radio127537.clearTrackInfoLoader(radio);
            Radio127537.clearTrackInfoItem(radio);
            radio.removeDialog(3);
        }
    }

    private final Radio127537 radio;

    Radio127537CancelTaskCancelListener(Radio127537 radio_127537)
    {
        radio = radio_127537;
    }
}
