/*
 * Runs when no track info can be had for an item: it closes dialog 3 on the radio and shows a long
 * toast saying the info is unavailable.
 */
package com.mivorio.dev542436.app509354;

import android.widget.Toast;

final class NoItemRunnable implements Runnable {
		private final Radio127500 radio;

		NoItemRunnable(Radio127500 radio) {
			this.radio = radio;
		}

		@Override
		public void run() {
			radio.removeDialog(3);
			Toast.makeText(radio, R.string.unable_to_get_track_info,
					Toast.LENGTH_LONG).show();
		}
	}
