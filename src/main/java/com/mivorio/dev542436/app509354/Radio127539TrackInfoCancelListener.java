/*
 * A cancel of the track info dialog, by back key or outside touch, clears showingTrackInfo, the
 * flag set when dialog 2 is shown.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

/**
 * Cancelling Radio127539's track info dialog marks track info as no longer shown.
 */
final class Radio127539TrackInfoCancelListener implements DialogInterface.OnCancelListener {
	final Radio127539 radio;

	Radio127539TrackInfoCancelListener(Radio127539 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
