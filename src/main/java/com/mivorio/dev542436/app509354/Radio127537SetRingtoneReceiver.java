/*
 * Holds the Radio127537 it was created for and checks each broadcast's action against
 * SetRingtoneService's RINGTONE_SET and ERROR names. No field of the activity is changed.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for SetRingtoneService's RINGTONE_SET and ERROR broadcasts, and
 * unregistered in onStop.
 */
public class Radio127537SetRingtoneReceiver extends BroadcastReceiver {
	final Radio127537 activity;

	public Radio127537SetRingtoneReceiver(Radio127537 radio) {
		activity = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!"com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.mivorio.dev542436.app509354.SetRingtoneService.ERROR".equals(action);
		}
	}
}
