/*
 * Broadcast receiver tied to one Radio127535 through its constructor. onReceive compares the
 * intent action with the ringtone service's RINGTONE_SET and ERROR action strings.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives ringtone service results. Both actions are recognized, but neither triggers any work
 * yet.
 */
public class Radio127535SetRingtoneReceiver extends BroadcastReceiver {
    final Radio127535 radio;

    public Radio127535SetRingtoneReceiver(Radio127535 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null action matches neither string, because equals is called on the literal and not on
        // the action.
        String action = intent.getAction();
        if ("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET".equals(action)) {
        }
        else if ("com.mivorio.dev542436.app509354.SetRingtoneService.ERROR".equals(action)) {
        }
    }
    
}
