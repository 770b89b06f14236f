/*
 * Checks each broadcast's action against the ringtone service's two result names. Every path
 * returns without work, including an unmatched action. The Radio127515 passed to the constructor
 * is kept for the receiver's lifetime.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for the ringtone service's RINGTONE_SET and ERROR broadcasts. Neither
 * changes anything in the activity.
 */
public class Radio127515SetRingtoneReceiver extends BroadcastReceiver {
	final Radio127515 radio;

	public Radio127515SetRingtoneReceiver(Radio127515 argRadio) {
		radio = argRadio;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev542436.app509354.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
