/*
 * Receives audio cache broadcasts for a Radio127520 screen. This class never assigns the
 * package-visible radio field, because it has only the default constructor.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for audio cache broadcasts; onReceive ignores every intent.
 */
public class Radio127520AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio127520 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no handling here.
    }
}
