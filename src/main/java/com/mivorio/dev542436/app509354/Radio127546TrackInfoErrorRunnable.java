/*
 * Closes dialog 3 and shows a long toast with the unable_to_get_track_info string. As a Runnable,
 * it can be posted to the UI thread.
 */
package com.mivorio.dev542436.app509354;

import android.widget.Toast;

final class Radio127546TrackInfoErrorRunnable implements Runnable
{
	final Radio127546 radio;
	
	Radio127546TrackInfoErrorRunnable(final Radio127546 radio)
	{
		this.radio = radio;
	}
	
	public final void run() 
	{
		this.radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}            
}
