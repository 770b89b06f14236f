/*
 * Broadcast receiver holding a Radio127524 in a package-visible field; onReceive reads that field
 * into a local and does nothing more.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * <p>
 * The Class AudioCacheServiceReceiver.
 * </p>
 * 
 */
public class Radio127524AudioCacheServiceReceiver extends BroadcastReceiver {

	/** The activity. */
	Radio127524 activity;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Radio127524 activity = this.activity;
	}
}
