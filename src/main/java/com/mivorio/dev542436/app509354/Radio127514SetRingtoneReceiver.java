/*
 * Compares each broadcast's action with the ringtone service's RINGTONE_SET and ERROR names, and
 * every outcome ends without a change, including any other action. The activity from the
 * constructor is kept in a final field.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for the ringtone-set and error broadcasts; both are received without any
 * action taken.
 */
public class Radio127514SetRingtoneReceiver extends BroadcastReceiver {

    final Radio127514 activity;
    
    public Radio127514SetRingtoneReceiver(Radio127514 activity) {
    	super();
    	this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
    	String action = intent.getAction();
    	if ("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET".equals(action)) {
    	} else {
    		if ("com.mivorio.dev542436.app509354.SetRingtoneService.ERROR".equals(action)) {
    		}
    	}
    }
}
