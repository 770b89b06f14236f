/*
 * Clears showingTrackInfo when its dialog is cancelled, matching what TrackInfoOkListener does on
 * a click.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {
		private final Radio127500 radio;

		TrackInfoCancelListener(Radio127500 radio) {
			this.radio = radio;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			radio.showingTrackInfo = false;
		}
	}
