/*
 * Clears the activity's showingTrackInfo flag whenever the dialog this listener is attached to is
 * cancelled.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class Radio127533DialogCancelListener implements DialogInterface.OnCancelListener
{
	final Radio127533 radio;
	
	Radio127533DialogCancelListener(Radio127533 radio)
	{
		this.radio = radio;
	}

	@Override
    public final void onCancel(DialogInterface dialog)
    {
    	radio.showingTrackInfo = false;
    }
}
