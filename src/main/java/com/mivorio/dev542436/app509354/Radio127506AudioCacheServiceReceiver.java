/*
 * Broadcast receiver whose onReceive body is empty. Its activity field has default access and
 * stays null unless other code assigns it.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver type that holds a reference to the list activity.
 */
public class Radio127506AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio127506 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
