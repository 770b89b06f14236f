/*
 * Handles the cancel of Radio127536's wait dialog by stopping the pendingTask the screen shares
 * with its loader, then forgetting that task and its item.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

/**
 * Cancelling Radio127536's wait dialog 3 cancels the track info lookup in progress and clears it; with
 * no lookup running nothing changes.
 */
final class TrackInfoLoadCancelListener implements DialogInterface.OnCancelListener {
	final Radio127536 radio;

	TrackInfoLoadCancelListener(Radio127536 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (radio.pendingTask != null) {
			// cancel(true) also interrupts the task's worker thread if it is running. Clearing
			// pendingTask afterwards turns a second cancel into a no-op.
			radio.pendingTask.cancel(true);
			radio.pendingTask = null;
			radio.pendingItem = null;
			radio.removeDialog(3);
		}
	}
}
