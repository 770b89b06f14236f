/*
 * Cache service receiver for Radio127544. onReceive has an empty body, so no broadcast delivered
 * to it changes anything.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Holds the activity, but onReceive ignores every broadcast it gets.
 */
public class Radio127544AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio127544 activity;
	
	public void onReceive(Context context, Intent intent) {
	}
}
