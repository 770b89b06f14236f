/*
 * Listens for SetRingtoneService broadcasts on behalf of a Radio127518 activity, which is stored
 * once in the constructor. onReceive tests the action against RINGTONE_SET and then ERROR using
 * literal-first equals, so a null action is tolerated.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered for SetRingtoneService result and error broadcasts; onReceive takes no action on
 * either.
 */
public class Radio127518SetRingtoneReceiver extends BroadcastReceiver {
    final Radio127518 activity;

    public Radio127518SetRingtoneReceiver(Radio127518 activity1) {
        super();
        activity = activity1;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET".equals(action)) {
            if ("com.mivorio.dev542436.app509354.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }
}
