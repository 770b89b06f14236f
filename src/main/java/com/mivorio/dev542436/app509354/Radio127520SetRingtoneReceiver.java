/*
 * A broadcast receiver bound to one Radio127520 through its constructor. onReceive compares the
 * intent action against the two SetRingtoneService action strings in turn, with the constant first
 * in each equals call, so a null action matches neither.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives SetRingtoneService result broadcasts. Both the success action and the error action are
 * matched, but neither changes the screen.
 */
public class Radio127520SetRingtoneReceiver extends BroadcastReceiver {
	/**
	 * Final and set once in the constructor, so each receiver instance stays bound to one
	 * Radio127520.
	 */
	final Radio127520 radio;

	public Radio127520SetRingtoneReceiver(Radio127520 radio) {
		this.radio = radio;
	}

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET".equals(action)) {
        }
        else if ("com.mivorio.dev542436.app509354.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
