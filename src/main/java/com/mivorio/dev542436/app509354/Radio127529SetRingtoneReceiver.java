/*
 * Holds the Radio127529 it is built for and sorts each broadcast by action into RINGTONE_SET or
 * ERROR, leaving the activity untouched either way.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the RINGTONE_SET and ERROR broadcasts registered in onStart; onStop unregisters it.
 */
public class Radio127529SetRingtoneReceiver extends BroadcastReceiver {

    final Radio127529 activity;

    public Radio127529SetRingtoneReceiver(Radio127529 radio127529) {
        activity = radio127529;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A null action matches neither constant, since equals is called on the literal.
        if (!"com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev542436.app509354.SetRingtoneService.ERROR".equals(action);
        }
    }
}
