/*
 * Closes dialog 3 and shows a long toast saying track info could not be fetched, using the
 * activity as the Context.
 */
package com.mivorio.dev542436.app509354;

import android.widget.Toast;

final class RadioTrackInfoErrorRunnable implements Runnable {

	final Radio127530 radio;
	
	RadioTrackInfoErrorRunnable(Radio127530 radio) {
		this.radio = radio;
	}

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

}
