/*
 * A broadcast receiver that holds a Radio127521 in a package-visible field; no constructor sets
 * that field, so it stays null until code assigns it directly.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes no action on any broadcast it receives.
 */
public class Radio127521AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio127521 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Radio127521 activity = this.activity;
	}
}
