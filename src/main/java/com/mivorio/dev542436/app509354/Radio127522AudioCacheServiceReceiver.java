/*
 * A broadcast receiver holding a Radio127522 reference; onReceive returns without reading the
 * intent or changing the activity.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The activity field has no constructor and is assigned directly.
 */
public class Radio127522AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio127522 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		final Radio127522 activity = this.activity;
	}
}
