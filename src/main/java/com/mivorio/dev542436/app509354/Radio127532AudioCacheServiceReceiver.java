/*
 * Any broadcast it receives, whatever its action or extras, leads to the same single static call
 * on Radio127532.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Its onReceive does nothing to the activity; it only calls usesAudioCache.
 */
public class Radio127532AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * This class neither assigns nor reads this field.
     */
    Radio127532 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio127532.usesAudioCache();
    }
}
