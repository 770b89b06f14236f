/*
 * Receiver for SetRingtoneService results, built around a Radio127509. onReceive reads only the
 * action, and both the RINGTONE_SET and ERROR branches are empty, so no broadcast reads extras or
 * changes the screen.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Matches the ringtone service's success and error actions but takes no action for either one.
 */
public class Radio127509SetRingtoneReceiver extends BroadcastReceiver {
    final Radio127509 radio;

    public Radio127509SetRingtoneReceiver(Radio127509 radio)
    {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev542436.app509354.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
