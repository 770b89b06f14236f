/*
 * Ends a track info lookup that has nothing to show, without ever opening the info dialog.
 */
package com.mivorio.dev542436.app509354;

import android.widget.Toast;

/** Closes Radio127548's "getting track info" dialog when there is no track to get it for. */
final class Radio127548NoPendingTrackRunnable implements Runnable {
	final Radio127548 radio;

	Radio127548NoPendingTrackRunnable(Radio127548 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		// removeDialog drops the managed progress dialog, so the next showDialog(3) builds it
		// afresh.
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
