/*
 * Handles the cancel of Radio127535's wait dialog by stopping the shared pendingTask, then
 * clearing both it and pendingTrack.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

/**
 * Cancelling Radio127535's wait dialog 3 cancels the track info lookup in progress and clears it;
 * with no lookup running nothing changes.
 */
final class TrackInfoWaitCancelListener implements DialogInterface.OnCancelListener {
	final Radio127535 radio;

	TrackInfoWaitCancelListener(Radio127535 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (radio.pendingTask != null) {
			// cancel(true) may interrupt the running worker. Nulling the fields afterwards lets a
			// later lookup start fresh.
			radio.pendingTask.cancel(true);
			radio.pendingTask = null;
			radio.pendingTrack = null;
			radio.removeDialog(3);
		}
	}
}
