/*
 * Dialog cancel listener. When an info task exists, it cancels the task with interruption allowed,
 * forgets the task and the pending item, and removes dialog 3. With no task it does nothing.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class Radio127502LoadCancelListener
    implements android.content.DialogInterface.OnCancelListener
    {
        final Radio127502 radio;

        Radio127502LoadCancelListener(Radio127502 radio)
        {
            this.radio = radio;
        }

        public final void onCancel(DialogInterface dialoginterface)
        {
            if(radio.infoTask != null)
            {
                radio.infoTask.cancel(true);
                radio.infoTask = null;
                radio.pendingItem = null;
                radio.removeDialog(3);
            }
        }
    }
