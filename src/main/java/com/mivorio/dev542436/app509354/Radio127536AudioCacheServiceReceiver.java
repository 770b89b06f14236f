/*
 * Broadcast receiver linked to a Radio127536 through the package-visible activity field; no
 * constructor here sets that field, so it holds whatever value is assigned to it after the
 * receiver is created.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for cache service broadcasts; onReceive only reads the activity field.
 */
public class Radio127536AudioCacheServiceReceiver extends BroadcastReceiver
{
	Radio127536 activity;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Radio127536 activity = this.activity;
	} // onReceive(...)
}
