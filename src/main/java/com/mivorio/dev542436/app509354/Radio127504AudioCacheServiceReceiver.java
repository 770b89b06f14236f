/*
 * Receives audio-cache broadcasts for Radio127504. Each delivery only copies the activity field
 * into a local variable.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver that keeps a reference to the Radio127504 activity.
 */
public class Radio127504AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * No constructor assigns this field, so it stays null unless something else sets it.
     */
    Radio127504 activity;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        Radio127504 activity = this.activity;
    }
    
}
