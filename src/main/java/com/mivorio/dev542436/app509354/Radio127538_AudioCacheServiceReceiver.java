/*
 * Broadcast receiver holding a reference to the radio activity; onReceive copies that field into a
 * local and does nothing more.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for audio cache service broadcasts.
 */
public class Radio127538_AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio127538 radio;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Radio127538 radio = this.radio;
	}

}
