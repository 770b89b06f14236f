/*
 * Pairs a Radio127530 screen with the set-ringtone service's results, telling success from failure
 * only by the intent's action string.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in Radio127530.onStart for the RINGTONE_SET and ERROR broadcasts of
 * SetRingtoneService; neither branch changes any state.
 */
public class Radio127530SetRingtoneReceiver extends BroadcastReceiver {

    final Radio127530 radio;

    public Radio127530SetRingtoneReceiver(Radio127530 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Get the action from the intent.
        String action = intent.getAction();

        // The literal is the receiver of equals, so a null action matches neither branch rather
        // than throwing; any other action also falls through.
        if ("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET".equals(action)) {
        }
        else if ("com.mivorio.dev542436.app509354.SetRingtoneService.ERROR".equals(action)) {
        }

    }
}
