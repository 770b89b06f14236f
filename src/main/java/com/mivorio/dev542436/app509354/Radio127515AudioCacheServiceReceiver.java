/*
 * Receives audio cache broadcasts for the Radio127515 screen; the package-visible radio field is
 * never assigned within this class.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio127515AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio127515 radio;
	
	/**
	 * Any intent received here is ignored, and the call below changes no state.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Radio127515.isCacheEnabled();
	}
}
