/*
 * Clears Radio127520's showingTrackInfo flag on cancel, the flag the track-info tasks set just
 * before showing dialog 2.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class ChannelDialogCancelListener implements DialogInterface.OnCancelListener {
	final Radio127520 radio;
	ChannelDialogCancelListener(Radio127520 activity) {
		radio = activity;
	}
	@Override
	public final void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
