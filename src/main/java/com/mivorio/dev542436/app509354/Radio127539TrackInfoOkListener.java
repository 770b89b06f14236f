/*
 * A button handler for the track info dialog. Whichever button is pressed, showingTrackInfo
 * becomes false, the same as on cancel.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

/**
 * Closing Radio127539's track info dialog with its button marks track info as no longer shown.
 */
final class Radio127539TrackInfoOkListener implements DialogInterface.OnClickListener {
	final Radio127539 radio;

	Radio127539TrackInfoOkListener(Radio127539 radio) {
		this.radio = radio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}
}
