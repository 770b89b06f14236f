/*
 * Closes dialog 3 and shows a long toast with the unable_to_get_track_info string. As a Runnable,
 * it can be posted to the UI thread.
 */
package com.mivorio.dev542436.app509354;

import android.widget.Toast;

final class Radio127547TrackInfoErrorRunnable implements Runnable
{
	final Radio127547 radio;
	
	Radio127547TrackInfoErrorRunnable(final Radio127547 radio)
	{
		this.radio = radio;
	}
	
	@Override
	public final void run() 
	{
		this.radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}            
}
