/*
 * Receives audio cache broadcasts for a Radio127518 screen. This class never sets its
 * package-visible activity field, since it declares no constructor.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Holds an activity reference, but onReceive takes no action for any broadcast.
 */
public class Radio127518AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio127518 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
