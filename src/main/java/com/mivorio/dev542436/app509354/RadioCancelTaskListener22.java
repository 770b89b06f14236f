package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class RadioCancelTaskListener22 implements DialogInterface.OnCancelListener {
	
	final Radio127531 radio;

	RadioCancelTaskListener22(Radio127531 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dl) {
		// Does nothing without a task; otherwise cancel(true) may interrupt it and the task and
		// its item are cleared.
		if (radio.trackInfoTask != null) {
			radio.trackInfoTask.cancel(true);
			Radio127531.clearTrackInfoTask(radio);
			Radio127531.clearPendingTrackItem(radio);
			radio.removeDialog(3);
		}
	}
}
