/*
 * A broadcast receiver for Radio127521 that tells the SetRingtoneService RINGTONE_SET and ERROR
 * actions apart by exact string comparison; with the constant first in each equals call, a null
 * action falls through both checks.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens for the ringtone service's success and error actions; neither produces any visible
 * response here.
 */
public class Radio127521SetRingtoneReceiver extends BroadcastReceiver {
	/**
	 * Bound once through the constructor.
	 */
	final Radio127521 activity;

	public Radio127521SetRingtoneReceiver(Radio127521 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET".equals(action)) {
			;
		} else if ("com.mivorio.dev542436.app509354.SetRingtoneService.ERROR".equals(action)) {
			;
		}
	}
}
