/*
 * Holds the Radio127539 it was created for and checks each broadcast's action against
 * SetRingtoneService's RINGTONE_SET and ERROR names. No field of the activity is changed.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart and unregistered in onStop for SetRingtoneService's RINGTONE_SET and ERROR
 * broadcasts.
 */
public class Radio127539SetRingtoneReceiver extends BroadcastReceiver {
	final Radio127539 radio;

	public Radio127539SetRingtoneReceiver(final Radio127539 radio) {
		super();
		this.radio = radio;
	}

	@Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if (!"com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev542436.app509354.SetRingtoneService.ERROR".equals(action);
        }
        return;
    }
}
