/*
 * Matches SetRingtoneService result broadcasts by action string for the Radio127545 activity fixed
 * at construction.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the results of SetRingtoneService requests made by setAsRingtone, for the activity
 * given at construction.
 */
public class Radio127545SetRingtoneReceiver extends BroadcastReceiver
{
    /**
     * Held for the receiver's lifetime. onReceive compares only the action, so neither the context
     * nor any extras are read.
     */
    final Radio127545 activity;

    public Radio127545SetRingtoneReceiver(Radio127545 activity) {

        super();

        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        // Only the two actions registered in onStart are matched.
        if ("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev542436.app509354.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
