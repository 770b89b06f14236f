/*
 * Clears showingTrackInfo when its dialog is cancelled, matching what TrackInfoOkListener2 does on
 * a click.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class TrackInfoCancelListener2 implements DialogInterface.OnCancelListener {
		private final Radio127501 radio;

		TrackInfoCancelListener2(Radio127501 radio) {
			this.radio = radio;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			radio.showingTrackInfo = false;
		}
	}
