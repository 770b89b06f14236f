/*
 * Ringtone service receiver that leaves the activity unchanged. onReceive reads the action and
 * compares it with the RINGTONE_SET and ERROR names, but no comparison leads to any change.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the RINGTONE_SET and ERROR broadcasts from SetRingtoneService. onStart registers it and
 * onStop unregisters it.
 */
public class Radio127543SetRingtoneReceiver extends BroadcastReceiver {

    final Radio127543 activity;

    public Radio127543SetRingtoneReceiver(Radio127543 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // RINGTONE_SET, ERROR and any other action all return with the screen as it was.
        if (!"com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev542436.app509354.SetRingtoneService.ERROR".equals(action);
        }
    }
}
