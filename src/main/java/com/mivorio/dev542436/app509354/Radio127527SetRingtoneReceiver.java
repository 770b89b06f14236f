/*
 * Gives the Radio127527 screen a receiver for SetRingtoneService results. onReceive reads the
 * action and matches the two known ones, but both branches are empty. No widget, field or service
 * changes whatever arrives, and any other action falls through the same way.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives SetRingtoneService results; both the success and the error action are ignored here.
 */
public class Radio127527SetRingtoneReceiver  extends  BroadcastReceiver
{
	final Radio127527  radio;
	public Radio127527SetRingtoneReceiver(Radio127527  radio)
	{
		super();
		this.radio = radio;
	}
	@Override
	public void  onReceive(Context  context, Intent  intent)
	{
		String  action = intent.getAction();
		if ("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET".equals(action))
		{
			//
			// Nothing to update when a ringtone was set.
			//
		}
		else if ("com.mivorio.dev542436.app509354.SetRingtoneService.ERROR".equals(action))
		{
			//
			// Errors are not shown here.
			//
		}
	}
}
