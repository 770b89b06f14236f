/*
 * Cancelling the dialog stops a running track info load, clears the task and item references and
 * removes dialog 3.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class CancelTaskListener3 implements DialogInterface.OnCancelListener {
	final Radio127499 owner;

	CancelTaskListener3(Radio127499 radio) {
		this.owner = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// With no load task, cancelling does nothing.
		if (owner.trackInfoLoadTask != null) {
			owner.trackInfoLoadTask.cancel(true );
			Radio127499.clearTrackInfoLoadTask(owner);
			Radio127499.clearTrackInfoItem(owner);
			owner.removeDialog(3);
		}
	}
}
