/*
 * Its onReceive reads only the intent's action; the context, the extras and the radio field play
 * no part in the outcome.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the RINGTONE_SET and ERROR broadcasts registered in onStart, holding the activity only
 * as a reference.
 */
public class Radio127534SetRingtoneReceiver extends BroadcastReceiver {
	/**
	 * Set once in the constructor; as a final field it cannot be reassigned.
	 */
	final Radio127534 radio;
	
	public Radio127534SetRingtoneReceiver(Radio127534 radio) {
		this.radio = radio;
	}
	
    @Override
    public void onReceive(Context context, Intent intent) {
    	final String action = intent.getAction();
    	
    	// The action is checked, but neither result is acted on
    	if (!"com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET".equals(action)) {
    		"com.mivorio.dev542436.app509354.SetRingtoneService.ERROR".equals(action);
    	}
    }
}
