/*
 * Clears showingTrackInfo when the dialog button it is set on is clicked, whatever the button id.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class TrackInfoOkListener implements DialogInterface.OnClickListener {
		private final Radio127500 radio;

		TrackInfoOkListener(Radio127500 radio) {
			this.radio = radio;
		}

		@Override
		public void onClick(DialogInterface dialog, int id) {
			radio.showingTrackInfo = false;
		}
	}
