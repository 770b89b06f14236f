/*
 * Listens for the two broadcasts SetRingtoneService sends and tells them apart by their action.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Watch broadcasts from the SetRingtoneService.
 */
public class Radio127548SetRingtoneReceiver extends BroadcastReceiver
{
	/**
	 * The screen this receiver was created for.
	 */
	final Radio127548 activity;

	/**
	 * Registered by the activity in onStart and unregistered in onStop. Actions other than
	 * RINGTONE_SET and ERROR fall through untouched.
	 */
	public Radio127548SetRingtoneReceiver(Radio127548 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
	    final String action = intent.getAction();
        // These strings must equal SetRingtoneService's NAME prefix plus RINGTONE_SET or ERROR.
        // Any other action matches neither branch.
        if ("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev542436.app509354.SetRingtoneService.ERROR".equals(action)) {
        }
	}

}
