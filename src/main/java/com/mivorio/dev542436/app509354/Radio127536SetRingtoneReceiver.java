/*
 * Broadcast receiver tied to one Radio127536 through its constructor. onReceive tests the action
 * against the ringtone service's RINGTONE_SET string and then its ERROR string; a null action
 * matches neither, since equals is called on the literals.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives RINGTONE_SET and ERROR broadcasts from SetRingtoneService; neither action changes the
 * activity here.
 */
public class Radio127536SetRingtoneReceiver extends BroadcastReceiver
{
	final Radio127536 activity;

	public Radio127536SetRingtoneReceiver(Radio127536 activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if (!"com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET".equals(action))
		{
			"com.mivorio.dev542436.app509354.SetRingtoneService.ERROR".equals(action);
		}
	} // onReceive(...)
}
