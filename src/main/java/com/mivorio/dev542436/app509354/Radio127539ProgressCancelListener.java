/*
 * An OnCancelListener for Radio127539's wait dialog that stops a running track info lookup.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

/**
 * Cancelling Radio127539's wait dialog 3 cancels the track info lookup in progress and clears it; with
 * no lookup running nothing changes.
 */
final class Radio127539ProgressCancelListener implements DialogInterface.OnCancelListener {
	final Radio127539 radio;

	Radio127539ProgressCancelListener(Radio127539 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (radio.trackInfoTask != null) {
			// cancel(true) allows the running task to be interrupted. The task and the item being
			// fetched are then cleared, and dialog 3 is removed so it is rebuilt the next time it
			// is shown.
			radio.trackInfoTask.cancel(true);
			Radio127539.clearTrackInfoTask(radio);
			Radio127539.clearGettingItem(radio);
			radio.removeDialog(3);
		}
	}
}
