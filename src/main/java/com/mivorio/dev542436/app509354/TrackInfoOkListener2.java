/*
 * Clears showingTrackInfo when the dialog button it is set on is clicked, whatever the button id.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class TrackInfoOkListener2 implements DialogInterface.OnClickListener {
		private final Radio127501 radio;

		TrackInfoOkListener2(Radio127501 radio) {
			this.radio = radio;
		}

		@Override
		public void onClick(DialogInterface dialog, int id) {
			radio.showingTrackInfo = false;
		}
	}
