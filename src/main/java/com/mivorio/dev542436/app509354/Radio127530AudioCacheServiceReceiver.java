/*
 * Handles audio cache service broadcasts for a Radio127530 screen; the radio field has no
 * constructor assignment, so it is null until same-package code sets it.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * onReceive only reads the radio field and takes no action.
 */
public class Radio127530AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio127530 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
        @SuppressWarnings("unused")
        Radio127530 radio = this.radio;

    }
}
