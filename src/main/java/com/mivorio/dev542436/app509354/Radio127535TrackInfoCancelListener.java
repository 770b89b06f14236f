/*
 * Dialog cancel listener that clears Radio127535's showingTrackInfo flag, so the activity no
 * longer treats the track info dialog as open.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

/**
 * Cancelling Radio127535's track info dialog marks track info as no longer shown.
 */
final class Radio127535TrackInfoCancelListener implements DialogInterface.OnCancelListener {
	final Radio127535 radio;

	Radio127535TrackInfoCancelListener(Radio127535 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
