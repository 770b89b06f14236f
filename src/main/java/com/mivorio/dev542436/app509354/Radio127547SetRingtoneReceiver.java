/*
 * Holds a Radio127547 given at construction and sorts SetRingtoneService results by action.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered for RINGTONE_SET and ERROR from SetRingtoneService. onReceive reads the action but
 * changes nothing on the activity.
 */
public class Radio127547SetRingtoneReceiver extends BroadcastReceiver {
	final Radio127547 activity;

	public Radio127547SetRingtoneReceiver(Radio127547 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// RINGTONE_SET is tested first; only other actions go on to the ERROR comparison.
		if (!"com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.mivorio.dev542436.app509354.SetRingtoneService.ERROR".equals(action);
		}
	}
}
