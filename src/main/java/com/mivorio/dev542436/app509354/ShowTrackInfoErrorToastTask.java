/*
 * Closes Radio127520's fetching dialog and shows a long toast saying the track info could not be
 * loaded.
 */
package com.mivorio.dev542436.app509354;

import android.widget.Toast;

final class ShowTrackInfoErrorToastTask implements Runnable {
	final Radio127520 radio;
	ShowTrackInfoErrorToastTask(Radio127520 activity) {
		radio = activity;
	}
	@Override
	public final void run() {
		// Dialog 3: fetching track info
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
