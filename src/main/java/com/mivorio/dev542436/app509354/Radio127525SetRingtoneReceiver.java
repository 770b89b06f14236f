/*
 * Receives SetRingtoneService's RINGTONE_SET and ERROR broadcasts for a Radio127525 activity,
 * matching on the intent action only.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for the SetRingtoneService results; unregistered in onStop.
 */
public class Radio127525SetRingtoneReceiver extends BroadcastReceiver {
	final Radio127525 activity;

	public Radio127525SetRingtoneReceiver(Radio127525 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Comparing from the constant side means a null action matches neither branch.
		String action = intent.getAction();
		// Both result actions are received, but no action is taken for either.
		if ("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev542436.app509354.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
