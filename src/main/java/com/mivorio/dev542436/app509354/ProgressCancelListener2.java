/*
 * Cancelling the dialog stops the running info task, interrupting it, then clears the task and
 * pending item and closes dialog 3.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class ProgressCancelListener2 implements DialogInterface.OnCancelListener {
		private final Radio127501 radio;

		ProgressCancelListener2(Radio127501 radio) {
			this.radio = radio;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// With no info task running nothing happens, so a repeated cancel has no effect.
			if(radio.infoTask != null) {
				radio.infoTask.cancel(true);
				radio.infoTask = null;
				radio.pendingItem = null;
				radio.removeDialog(3);
			}
		}
	}
