/*
 * onReceive calls Radio127511.isCacheEnabled and ignores the result; the activity field is never
 * assigned here, so broadcasts reach no activity state.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Its onReceive only queries isCacheEnabled, which returns false.
 */
public class Radio127511AudioCacheServiceReceiver extends BroadcastReceiver {

	 Radio127511 activity;

	 @Override
	 public void onReceive(Context context, Intent intent) {
		 Radio127511.isCacheEnabled();
	 }
 }
