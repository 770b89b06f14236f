/*
 * Receiver for Radio127534 audio cache notifications; no constructor here sets its radio field,
 * and onReceive reads nothing from the intent.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens for notifications from the audio cache service
 */
public class Radio127534AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * This class never assigns it.
	 */
	Radio127534 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
        // No cache notification is acted on here
    }
}
