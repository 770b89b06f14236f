/*
 * Receiver tied to a Radio127506 activity for ringtone-service results. onReceive reads the action
 * and compares it with the RINGTONE_SET and ERROR names, and neither comparison changes any state.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the ringtone service's result broadcasts. It is registered in onStart and unregistered
 * in onStop.
 */
public class Radio127506SetRingtoneReceiver extends BroadcastReceiver {
	/**
	 * Set once in the constructor and not read by onReceive.
	 */
	final Radio127506 activity;

	public Radio127506SetRingtoneReceiver(Radio127506 activity) {
	   this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	    // Only RINGTONE_SET and ERROR are in this receiver's filter, so no other action arrives
	    // here.
	    String action = intent.getAction();
	    if (!"com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.mivorio.dev542436.app509354.SetRingtoneService.ERROR".equals(action);
	    }
	}
}
