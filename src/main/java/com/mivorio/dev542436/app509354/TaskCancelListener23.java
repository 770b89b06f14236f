/*
 * Runs when a dialog is cancelled while itemTask exists. It cancels the task with interruption
 * allowed, clears and resets the activity's track-info state, and removes dialog 3. With no task,
 * nothing happens.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class TaskCancelListener23
    implements android.content.DialogInterface.OnCancelListener
{

    final Radio127526 radio;


    TaskCancelListener23(Radio127526 radio127526)
    {
        radio = radio127526;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface)
    {
        if(radio.itemTask != null)
        {
            radio.itemTask.cancel(true);
            Radio127526.clearTrackInfoState(radio);
            Radio127526.resetTrackInfo(radio);
            radio.removeDialog(3);
        }
    }
}
