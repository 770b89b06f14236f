/*
 * Runnable for the no-track case: drops the wait dialog and shows a long toast.
 */
package com.mivorio.dev542436.app509354;

import android.widget.Toast;

/**
 * Closes Radio127539's wait dialog 3 when there is no track to show info for, and says track info
 * could not be had.
 */
final class NoItemPoster implements Runnable {
	final Radio127539 radio;

	NoItemPoster(Radio127539 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		// removeDialog also forgets the dialog, so the next showDialog(3) builds it again.
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
