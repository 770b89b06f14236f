/*
 * Broadcast receiver tied by type to Radio127507. Its onReceive body is empty, so no intent
 * changes anything.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Ignores every broadcast, and nothing shown here sets its activity field.
 */
public class Radio127507AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * Has default access and is not final; it is null until something assigns it.
	 */
	Radio127507 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts need no screen update here
	}

}
