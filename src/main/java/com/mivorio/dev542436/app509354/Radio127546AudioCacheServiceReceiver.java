/*
 * Broadcast receiver keeping a Radio127546 in a package-visible field, which onReceive copies to a
 * local.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio127546AudioCacheServiceReceiver extends BroadcastReceiver
{
    /**
     * Null until assigned.
     */
    Radio127546 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Radio127546 radio127546 = activity;
    }
}
