/*
 * Attached to the progress dialog of a running lookup; it acts only while currentTask is set.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

/**
 * Cancelling Radio127548's "getting track info" dialog stops the running lookup and forgets the
 * item it was for.
 */
final class Radio127548TrackInfoProgressCancelListener implements DialogInterface.OnCancelListener {
	final Radio127548 radio;

	Radio127548TrackInfoProgressCancelListener(Radio127548 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// With no task running, the cancel does nothing beyond the dialog's own closing.
		if (radio.currentTask != null) {
			radio.currentTask.cancel(true);
			// Task, item and dialog are cleared together, so nothing still points at the stopped
			// lookup.
			radio.currentTask = null;
			radio.mPendingItem = null;
			radio.removeDialog(3);
		}
	}
}
