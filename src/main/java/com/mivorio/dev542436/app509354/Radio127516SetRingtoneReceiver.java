/*
 * Receives the ringtone service's result broadcasts for one Radio127516 screen. The screen is
 * stored once in the constructor, and onReceive only classifies the action string.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for the ringtone service's success and error broadcasts. Neither triggers
 * any action here.
 */
public class Radio127516SetRingtoneReceiver extends BroadcastReceiver {
	final Radio127516 radio;

	public Radio127516SetRingtoneReceiver(final Radio127516 radio) {
		this.radio = radio;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// A null action is allowed, because the literal-first equals calls below return false for
		// it, so neither branch runs.
		final String action = intent.getAction();

		if ("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// Nothing to do
		} else if ("com.mivorio.dev542436.app509354.SetRingtoneService.ERROR".equals(action)) {
			// Nothing to do
		}
	}
}
