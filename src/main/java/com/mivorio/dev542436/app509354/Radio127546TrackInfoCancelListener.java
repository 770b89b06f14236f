/*
 * Cancelling the track info dialog interrupts a running load task, forgets that task and the
 * pending item, and closes dialog 3. With no load task, it does nothing.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class Radio127546TrackInfoCancelListener implements DialogInterface.OnCancelListener
{
	final Radio127546 radio;
	
	Radio127546TrackInfoCancelListener(final Radio127546 itemRadio)
	{
		this.radio = itemRadio;
	}
	
	public final void onCancel(DialogInterface dialog)
	{
		if(this.radio.loadTask != null)
		{
			this.radio.loadTask.cancel(true);
			this.radio.loadTask = null;
			this.radio.pendingItem = null;
			this.radio.removeDialog(3);
		}
	}            
}
