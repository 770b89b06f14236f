/*
 * Receives ringtone-service broadcasts for a Radio127504 activity. onReceive reads the intent's
 * action and compares it with the RINGTONE_SET and ERROR action names, but neither comparison
 * changes the activity or this receiver.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Called when something on the set ringtone service has changed.
 */
public class Radio127504SetRingtoneReceiver extends BroadcastReceiver {
    /**
     * Set once by the constructor and not read by onReceive.
     */
    final Radio127504 activity;


    /**
     * Holds the activity for results from SetRingtoneService. Registered in onStart and
     * unregistered in onStop.
     */
    public Radio127504SetRingtoneReceiver(Radio127504 activity) {
        this.activity = activity;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (!"com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev542436.app509354.SetRingtoneService.ERROR".equals(action);
        }
    }
}
