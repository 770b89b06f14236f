/*
 * Holds Radio127534 and clears its track info lookup state when the wait dialog is cancelled.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

/**
 * Cancelling Radio127534's wait dialog 3 cancels the track info lookup in progress and clears it; with
 * no lookup running nothing changes.
 */
final class Radio127534ProgressCancelListener implements DialogInterface.OnCancelListener {
	final Radio127534 radio;

	Radio127534ProgressCancelListener(Radio127534 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// The task, its pending item and dialog 3 are cleared together, so a later request finds
		// no leftover lookup.
		if (radio.trackInfoTask != null) {
			radio.trackInfoTask.cancel(true);
			radio.trackInfoTask = null;
			radio.pendingTrackItem = null;
			radio.removeDialog(3);
		}
	}
}
