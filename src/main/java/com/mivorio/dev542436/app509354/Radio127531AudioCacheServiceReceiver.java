/*
 * Receives audio cache service broadcasts for Radio127531; nothing in this class assigns the
 * activity field, and onReceive only calls a static Radio127531 method.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio127531AudioCacheServiceReceiver extends BroadcastReceiver
{
	Radio127531 activity;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// isCachingEnabled returns false for this activity, so the broadcast changes nothing.
		Radio127531.isCachingEnabled();
	}
}
