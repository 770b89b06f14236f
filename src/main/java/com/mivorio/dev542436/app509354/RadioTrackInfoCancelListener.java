/*
 * Cancel listener for Radio127507's track info dialog, dialog 2; it keeps no state besides the
 * screen.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

/** Cancelling the track info dialog marks track info as no longer shown. */
final class RadioTrackInfoCancelListener implements DialogInterface.OnCancelListener {
	final Radio127507 radio;

	RadioTrackInfoCancelListener(Radio127507 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// The stored track info fields are left as they are.
		radio.showingTrackInfo = false;
	}
}
