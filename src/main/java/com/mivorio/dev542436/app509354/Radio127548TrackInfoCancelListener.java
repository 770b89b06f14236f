/*
 * Cancel listener of Radio127548's track info dialog; cancelling by back key or outside touch
 * lands here.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

/** Cancelling Radio127548's track info dialog closes it. */
final class Radio127548TrackInfoCancelListener implements DialogInterface.OnCancelListener {
	final Radio127548 radio;

	Radio127548TrackInfoCancelListener(Radio127548 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Only the flag changes; the stored track info fields stay as they are.
		radio.showingTrackInfo = false;
	}
}
