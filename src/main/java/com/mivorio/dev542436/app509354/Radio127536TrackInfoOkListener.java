/*
 * Click listener for the track info dialog. Whatever button index arrives in which, it clears
 * Radio127536's showingTrackInfo flag, just as the cancel listener does.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

/**
 * Closing Radio127536's track info dialog with its button marks track info as no longer shown.
 */
final class Radio127536TrackInfoOkListener implements DialogInterface.OnClickListener {
	final Radio127536 radio;

	Radio127536TrackInfoOkListener(Radio127536 radio) {
		this.radio = radio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}
}
