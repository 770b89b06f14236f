/*
 * A receiver holding a Radio127543 in a package-visible field, which the implicit constructor
 * leaves null. onReceive changes neither the field nor the activity, for any action.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver that holds a reference to a Radio127543 activity.
 */
public class Radio127543AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio127543 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio127543 activity = this.activity;
    }
}
