/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts for the radio activity,
 * which registers it in onStart and unregisters it in onStop. onReceive compares the action with
 * both names but changes no state.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for the broadcasts of the SetRingtoneService.
 */
public class Radio127538_SetRingtoneReceiver extends BroadcastReceiver {

	final Radio127538 radio;
	
	public Radio127538_SetRingtoneReceiver(Radio127538 radio) {
		this.radio = radio;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!"com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.mivorio.dev542436.app509354.SetRingtoneService.ERROR".equals(action);
		}
	}

}
