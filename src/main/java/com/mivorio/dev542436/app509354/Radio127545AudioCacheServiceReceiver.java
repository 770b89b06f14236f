/*
 * Cache service receiver for Radio127545. onReceive only copies the activity field into a local,
 * so no broadcast changes the activity.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver that holds a Radio127545 activity in its activity field.
 */
public class Radio127545AudioCacheServiceReceiver extends BroadcastReceiver
{
    Radio127545 activity;

    @Override
    public void onReceive(Context context, Intent intent) {

        Radio127545 activity = this.activity;
    }
}
