/*
 * Resets the activity's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class RadioCancelDismissListener2 implements DialogInterface.OnCancelListener {
	
	final Radio127530 radio;

	RadioCancelDismissListener2(Radio127530 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dl) {
		radio.showingTrackInfo = false;
	}

}
