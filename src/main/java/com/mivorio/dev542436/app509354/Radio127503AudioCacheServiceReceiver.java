/*
 * Handles audio-cache broadcasts for Radio127503. Every delivery, whatever its action, only runs
 * the static Radio127503.isDownloadEnabled call and touches no field of the receiver.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for audio cache broadcasts. onReceive reads neither the action nor the extras.
 */
public class Radio127503AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio127503 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio127503.isDownloadEnabled();
    }
}
