/*
 * Cancelling the track info dialog interrupts a running currentTask, clears that task and the
 * pending item through Radio127547's helpers, and closes dialog 3. With no current task, it does
 * nothing.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class Radio127547TrackInfoCancelListener implements DialogInterface.OnCancelListener
{
	final Radio127547 radio;
	
	Radio127547TrackInfoCancelListener(final Radio127547 itemRadio)
	{
		this.radio = itemRadio;
	}
	
	public final void onCancel(DialogInterface dialog)
	{
		if(this.radio.currentTask != null)
		{
			this.radio.currentTask.cancel(true);
			Radio127547.clearCurrentTask(this.radio);
			Radio127547.clearPendingItem(this.radio);
			this.radio.removeDialog(3);
		}
	}            
}
