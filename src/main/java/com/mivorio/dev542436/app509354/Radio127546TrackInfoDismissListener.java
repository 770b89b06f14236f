/*
 * Although it is named a dismiss listener, it handles cancel events: cancelling the track info
 * dialog clears radio.showingTrackInfo.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class Radio127546TrackInfoDismissListener implements DialogInterface.OnCancelListener
{
	final Radio127546 radio;
	
	Radio127546TrackInfoDismissListener(final Radio127546 radio)
	{
		this.radio = radio;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) 
	{
		this.radio.showingTrackInfo = false;
	}	
}
