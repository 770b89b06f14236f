/*
 * Receiver tied to a Radio127503 screen for the ringtone service's result broadcasts. The radio
 * reference is fixed in the constructor, and each delivery only tests the action string against
 * the RINGTONE_SET and ERROR names.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered for SetRingtoneService's RINGTONE_SET and ERROR broadcasts. onReceive compares the
 * action but changes no state for either.
 */
public class Radio127503SetRingtoneReceiver extends BroadcastReceiver {
    final Radio127503 radio;

    public Radio127503SetRingtoneReceiver(Radio127503 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(!"com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev542436.app509354.SetRingtoneService.ERROR".equals(action);
        }
    }
}
