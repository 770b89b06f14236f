/*
 * Attached to Radio127507's progress dialog 3; it acts only while loadTask is set.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

/** Cancelling the "getting track info" dialog cancels the running load and forgets it. */
final class RadioGetTrackInfoCancelListener implements DialogInterface.OnCancelListener {
	final Radio127507 radio;

	RadioGetTrackInfoCancelListener(Radio127507 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (radio.loadTask != null) {
			// The task is cancelled before its field is cleared, since that field is the only
			// handle to it.
			radio.loadTask.cancel(true);
			radio.loadTask = null;
			radio.pendingItem = null;
			radio.removeDialog(3);
		}
	}
}
