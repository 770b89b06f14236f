/*
 * onReceive calls Radio127509.isAudioCacheEnabled and discards the result; the radio field is
 * never assigned here, so no broadcast reaches the activity.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes no action on any broadcast it receives.
 */
public class Radio127509AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio127509 radio;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Radio127509.isAudioCacheEnabled();
    }
}
