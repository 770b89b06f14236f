/*
 * Clears Radio127520's showingTrackInfo flag whichever button is pressed, just as the cancel
 * listener does.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class ChannelDialogClickListener implements DialogInterface.OnClickListener {
	final Radio127520 radio;
	ChannelDialogClickListener(Radio127520 activity) {
		radio = activity;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}
}
