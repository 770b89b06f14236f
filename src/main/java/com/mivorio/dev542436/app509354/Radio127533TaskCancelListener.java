/*
 * When the attached dialog is cancelled, calls cancel(true) on any pending task, clears the
 * pending task and item, and removes dialog 3; with no pending task it does nothing.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class Radio127533TaskCancelListener implements DialogInterface.OnCancelListener
{
	final Radio127533 radio;
			
	Radio127533TaskCancelListener(Radio127533 radio)
	{
		this.radio = radio;
	}

	@Override
    public final void onCancel(DialogInterface dialog)
    {
        if (radio.pendingTask != null)
        {
            radio.pendingTask.cancel(true);
        	Radio127533.clearPendingTask(radio);
        	Radio127533.clearPendingItem(radio);
        	radio.removeDialog(3);
        }
    }
}
