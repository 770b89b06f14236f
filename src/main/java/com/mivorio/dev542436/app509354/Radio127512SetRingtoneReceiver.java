/*
 * Receives the set-ringtone service's result and error broadcasts for Radio127512, reading only
 * the action string.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio127512SetRingtoneReceiver 
	extends BroadcastReceiver
{
	/**
	 * Assigned in the constructor; onReceive never reads it.
	 */
	final Radio127512 activity;

	public Radio127512SetRingtoneReceiver(Radio127512 activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		// The activity reference is held, but neither action changes any of its state.
		String action = intent.getAction();

		// Neither the result nor the error is reported to the user.
		if (!"com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET".equals(action))
		{
			"com.mivorio.dev542436.app509354.SetRingtoneService.ERROR".equals(action);
		}
	}
}
