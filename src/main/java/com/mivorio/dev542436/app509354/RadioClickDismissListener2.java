/*
 * Resets showingTrackInfo when any button of the dialog this listener is attached to is clicked,
 * whichever button it is.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class RadioClickDismissListener2 implements DialogInterface.OnClickListener {
	
	final Radio127530 radio;

	RadioClickDismissListener2(Radio127530 radio) {
		this.radio = radio;
	}

	@Override
	public final void onClick(DialogInterface dl, int which) {
		radio.showingTrackInfo = false;
	}

}
