package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class RadioCancelTaskListener2 implements DialogInterface.OnCancelListener {
	
	final Radio127530 radio;

	RadioCancelTaskListener2(Radio127530 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dl) {
		// Does nothing without a task; otherwise cancel(true) may interrupt it and the task and
		// its item are cleared.
		if (radio.trackInfoTask != null) {
			radio.trackInfoTask.cancel(true);
			radio.trackInfoTask = null;
			radio.gettingItem = null;
			radio.removeDialog(3);
		}
	}
}
