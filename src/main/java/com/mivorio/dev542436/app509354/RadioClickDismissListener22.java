/*
 * Clears showingTrackInfo on the Radio127531 activity when any button of its dialog is clicked;
 * which button does not matter.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class RadioClickDismissListener22 implements DialogInterface.OnClickListener {
	
	final Radio127531 radio;

	RadioClickDismissListener22(Radio127531 radio) {
		this.radio = radio;
	}

	@Override
	public final void onClick(DialogInterface dl, int which) {
		radio.showingTrackInfo = false;
	}

}
