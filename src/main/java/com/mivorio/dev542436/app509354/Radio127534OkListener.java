/*
 * onClick ignores the dialog and the button index and only resets showingTrackInfo to false on the
 * activity.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

/**
 * Closing Radio127534's track info dialog with its button marks track info as no longer shown.
 */
final class Radio127534OkListener implements DialogInterface.OnClickListener {
	final Radio127534 radio;

	Radio127534OkListener(Radio127534 radio) {
		this.radio = radio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}
}
