/*
 * Receives cache broadcasts. For each intent, onReceive calls one static Radio127517 query and
 * ignores the intent's action and extras.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The shown handler only queries hasCacheIndicators, which returns false.
 */
public class Radio127517AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio127517 radio;

	@Override
	public void onReceive(final Context context, final Intent intent) {
		Radio127517.hasCacheIndicators();
	}
}
