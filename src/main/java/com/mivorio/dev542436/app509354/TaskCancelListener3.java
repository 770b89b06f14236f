/*
 * When a dialog is cancelled and pendingTrackTask is set, cancels it with interruption allowed. It
 * then drops both pending references and removes dialog 3, so a later request starts clean.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class TaskCancelListener3
    implements android.content.DialogInterface.OnCancelListener
{

    final Radio127525 radio;


    TaskCancelListener3(Radio127525 radio127525)
    {
        radio = radio127525;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface)
    {
        if(radio.pendingTrackTask != null)
        {
            radio.pendingTrackTask.cancel(true);
            radio.pendingTrackTask = null;
            radio.pendingTrack = null;
            radio.removeDialog(3);
        }
    }
}
