/*
 * Receiver for the ringtone service's broadcasts on the Radio127501 screen. It reads the action
 * and compares it with the RINGTONE_SET and ERROR names. Neither comparison changes the activity
 * or any other state.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the two SetRingtoneService broadcasts registered in onStart.
 */
class Radio127501SetRingtoneReceiver extends BroadcastReceiver {
	final Radio127501 activity;
	
	public Radio127501SetRingtoneReceiver(Radio127501 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Only RINGTONE_SET and ERROR are registered, so any other action cannot arrive.
		if (!"com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.mivorio.dev542436.app509354.SetRingtoneService.ERROR".equals(action);
		}
	}
}
