/*
 * Handles audio cache service broadcasts for a Radio127529 screen; no constructor sets the
 * activity field, so it stays null until same-package code assigns it.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver tied to one activity through its activity field.
 */
public class Radio127529AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio127529 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio127529 activity = this.activity;
    }

}
