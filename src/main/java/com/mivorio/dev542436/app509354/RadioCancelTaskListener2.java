package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class RadioCancelTaskListener2 implements DialogInterface.OnCancelListener {
	
	final Radio127530 radio;

	RadioCancelTaskListener2(Radio127530 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dl) {
		// Does nothing without a task; otherwise cancel(true) may interrupt it and the loader
		// state is reset.
		if (radio.trackInfoTask != null) {
			radio.trackInfoTask.cancel(true);
			Radio127530.resetTrackInfoLoader(radio);
			Radio127530.stopTrackInfoLoading(radio);
			radio.removeDialog(3);
		}
	}
}
