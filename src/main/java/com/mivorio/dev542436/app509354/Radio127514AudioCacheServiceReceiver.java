/*
 * Receives audio cache broadcasts for the Radio127514 screen; onReceive neither reads the intent
 * nor touches any state, so every broadcast ends with no effect.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Radio127514 does not register this receiver in onStart, and its activity field is not set here.
 */
public class Radio127514AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio127514 activity;
    
    @Override
    public void onReceive(Context context, Intent intent) {
    	// Cache broadcasts are ignored by this screen.
    }
}
