/*
 * Ringtone result receiver for Radio127544. onReceive reads the action and compares it with the
 * RINGTONE_SET and ERROR names, but no branch changes the activity.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered for the ringtone-set and error broadcasts while the activity is started; onReceive
 * takes no action for either.
 */
public class Radio127544SetRingtoneReceiver extends BroadcastReceiver {
    final Radio127544 activity;

    public Radio127544SetRingtoneReceiver(Radio127544 activity) {
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Every action, known or not, returns with the screen unchanged.
        if (!"com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev542436.app509354.SetRingtoneService.ERROR".equals(action);
        }
    }
}
