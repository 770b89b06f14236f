/*
 * Click listener for the track info dialog's button; the which argument is ignored, so any button
 * using it clears the flag.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

/** The OK button of Radio127548's track info dialog closes it. */
final class Radio127548TrackInfoDismissListener implements DialogInterface.OnClickListener {
	final Radio127548 radio;

	Radio127548TrackInfoDismissListener(Radio127548 radio) {
		this.radio = radio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Same effect as cancelling, reached through the click path.
		radio.showingTrackInfo = false;
	}
}
