/*
 * Broadcast receiver for audio cache events. It keeps a Radio127547 in a package-visible field and
 * has only the default constructor.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * onReceive ignores every intent it receives.
 */
public class Radio127547AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio127547 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
