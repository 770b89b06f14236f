/*
 * Broadcast receiver linked to a Radio127537 through a package-visible activity field that no
 * constructor sets. onReceive only calls the static Radio127537.isCacheEnabled.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver whose activity field links it to a Radio127537.
 */
public class Radio127537AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio127537 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Radio127537.isCacheEnabled();
	}
}
