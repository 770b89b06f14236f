/*
 * Clears the track-info-showing flag when a dialog is cancelled, for example by the back key.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class CancelPendingListener implements DialogInterface.OnCancelListener {
	final Radio127499 owner;

	CancelPendingListener(Radio127499 radio) {
		this.owner = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog ) {
		owner.showingTrackInfo = false;
	}
}
