/*
 * A broadcast receiver bound to one Radio127522 through its constructor. onReceive checks the
 * action against the two SetRingtoneService strings with the constant first in each equals call,
 * so a null action matches neither.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for the results of SetRingtoneService. Both actions are matched here, but
 * neither changes the activity.
 */
public class Radio127522SetRingtoneReceiver extends BroadcastReceiver {
	/**
	 * Final and set once by the constructor.
	 */
	final Radio127522 activity;

	public Radio127522SetRingtoneReceiver(Radio127522 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev542436.app509354.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
