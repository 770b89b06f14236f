/*
 * When the dialog it is set on is cancelled, interrupts the running metadata task, drops it and
 * the pending track, and closes dialog 3. With no task set, cancelling changes nothing.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class Radio127538CancelTaskCancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    public final void onCancel(DialogInterface dialoginterface)
    {
        if(radio.metadataTask != null){
            radio.metadataTask.cancel(true);
            radio.metadataTask = null;
            radio.pendingTrack = null;
            radio.removeDialog(3);
        }
    }

    private final Radio127538 radio;

    Radio127538CancelTaskCancelListener(Radio127538 radio_127538)
    {
        radio = radio_127538;
    }
}
