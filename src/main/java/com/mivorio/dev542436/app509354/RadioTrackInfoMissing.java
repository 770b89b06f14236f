/*
 * Posted when Radio127507 has no item to look up; it never opens the info dialog.
 */
package com.mivorio.dev542436.app509354;

import android.widget.Toast;

/** No item to show: the progress dialog closes and the user is told track info is unavailable. */
final class RadioTrackInfoMissing implements Runnable {
	final Radio127507 radio;

	RadioTrackInfoMissing(Radio127507 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		// Same message the Radio127548 screen shows in this case.
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
