/*
 * Handles the ringtone service's result broadcasts for a Radio127542, but onReceive only compares
 * the action with the RINGTONE_SET and ERROR names and takes no further step, so neither outcome
 * changes the screen.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SetRingtoneReceiver extends BroadcastReceiver {
    final Radio127542 radio;
       
    public SetRingtoneReceiver(final Radio127542 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        boolean isRingtoneSet = "com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET"
                .equals(action);
        if (!isRingtoneSet) {
            "com.mivorio.dev542436.app509354.SetRingtoneService.ERROR".equals(action);
        }
    }
}
