/*
 * Receives SetRingtoneService result broadcasts for a Radio127546, testing the action against
 * RINGTONE_SET first and then against ERROR.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio127546SetRingtoneReceiver extends BroadcastReceiver
{
    final Radio127546 activity;

    public Radio127546SetRingtoneReceiver(Radio127546 activity_)
    {
        super();
        activity = activity_;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // A RINGTONE_SET action skips the inner test; any other action goes on to the ERROR
        // comparison.
        if (!"com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET".equals(action))
        {
            if ("com.mivorio.dev542436.app509354.SetRingtoneService.ERROR".equals(action))
            {
            }
        }
    }
}
