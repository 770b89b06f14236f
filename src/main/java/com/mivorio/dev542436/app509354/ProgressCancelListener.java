/*
 * Cancelling the dialog stops the running load task, interrupting it, then clears the task and
 * pending item and closes dialog 3.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class ProgressCancelListener implements DialogInterface.OnCancelListener {
		private final Radio127500 radio;

		ProgressCancelListener(Radio127500 radio) {
			this.radio = radio;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// With no load task running nothing happens, so a repeated cancel has no effect.
			if(radio.loadTask != null) {
				radio.loadTask.cancel(true);
				radio.loadTask = null;
				radio.pendingItem = null;
				radio.removeDialog(3);
			}
		}
	}
