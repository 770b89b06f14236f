/*
 * Receiver for audio cache broadcasts bound to a Radio127548 through a package-visible field. It
 * has no constructor that takes the activity, unlike the playback receiver.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * onReceive only reads the activity field and acts on no broadcast.
 */
public class Radio127548AudioCacheServiceReceiver extends BroadcastReceiver
{
	/**
	 * Package-visible and not set by this class.
	 */
	Radio127548 activity;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		@SuppressWarnings("unused")
		final Radio127548 act = this.activity;
	}
}
