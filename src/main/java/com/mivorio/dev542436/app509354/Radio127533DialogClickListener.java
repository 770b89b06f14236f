/*
 * Clears the activity's showingTrackInfo flag when any button of the attached dialog is pressed,
 * whatever the which index.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class Radio127533DialogClickListener implements DialogInterface.OnClickListener
{
	final Radio127533 radio;
	
	Radio127533DialogClickListener(Radio127533 radio)
	{
		this.radio = radio;
	}

	@Override
    public final void onClick(DialogInterface dialog, int which)
    {
    	radio.showingTrackInfo = false;
    }
}
