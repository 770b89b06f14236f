/*
 * Receiver tied to Radio127507 for ringtone-service results. Its onReceive has no statements, so
 * every broadcast leaves the activity unchanged.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the results from SetRingtoneService. Both the set and error broadcasts are ignored.
 */
public class Radio127507SetRingtoneReceiver extends BroadcastReceiver {
	/**
	 * Set in the constructor and not read anywhere in this class.
	 */
	final Radio127507 activity;

	public Radio127507SetRingtoneReceiver(Radio127507 radio) {
		super();
		this.activity = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Neither a set ringtone nor an error needs a screen update
	}

}
