/*
 * A receiver tied to a Radio127539 through the package-visible radio field. The no-argument
 * constructor leaves that field null, and nothing here assigns it.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver tied to one Radio127539 through its radio field.
 */
public class Radio127539AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio127539 radio;

	public Radio127539AudioCacheServiceReceiver() {
		super();
		return;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		Radio127539 radio = this.radio;
		Radio127539.usesAudioCache();
		return;
	}
}
