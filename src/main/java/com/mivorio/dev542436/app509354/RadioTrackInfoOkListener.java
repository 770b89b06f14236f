/*
 * Click listener for Radio127507's info dialog button; which is ignored.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

/** Closing the track info dialog with its button marks track info as no longer shown. */
final class RadioTrackInfoOkListener implements DialogInterface.OnClickListener {
	final Radio127507 radio;

	RadioTrackInfoOkListener(Radio127507 radio) {
		this.radio = radio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Same effect as cancelling the dialog.
		radio.showingTrackInfo = false;
	}
}
