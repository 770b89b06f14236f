/*
 * Receives local audio cache broadcasts for the Radio127528 activity. Each one leads only to a
 * call of the static Radio127528.usesAudioCache, and no intent data is read.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

//
// Receiver of intents from the local audio cache service
//
public class Radio127528AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * Every broadcast is ignored, and onReceive changes no state.
	 */
	Radio127528	radio;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Radio127528.usesAudioCache();
	}
}
