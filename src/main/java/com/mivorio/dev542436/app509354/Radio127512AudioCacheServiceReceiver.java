/*
 * A receiver for audio cache broadcasts whose handler is empty, so receiving one has no effect.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * onStart registers three other receivers but not this one.
 */
public class Radio127512AudioCacheServiceReceiver 
	extends BroadcastReceiver
{
	/**
	 * No constructor here assigns it.
	 */
	Radio127512 activity;

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		// Cache broadcasts need no handling in this screen.
	}
}
