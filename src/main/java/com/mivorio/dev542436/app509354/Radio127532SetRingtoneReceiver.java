/*
 * Works the same way as the Radio127531 receiver. The action is read and compared with
 * RINGTONE_SET and then with ERROR, but neither comparison's result is used, so every broadcast
 * leaves the activity and its views as they were.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered for SetRingtoneService's RINGTONE_SET and ERROR. onReceive only compares the action
 * and changes nothing in the activity.
 */
public class Radio127532SetRingtoneReceiver extends BroadcastReceiver {
    /**
     * Held for the receiver's lifetime, but onReceive does not read it.
     */
    final Radio127532 activity;

    public Radio127532SetRingtoneReceiver(Radio127532 radio127532) {
        this.activity = radio127532;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev542436.app509354.SetRingtoneService.ERROR".equals(action);
        }
    }
}
