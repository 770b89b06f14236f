/*
 * Any dialog button click clears the track-info-showing flag on the screen; which button was
 * pressed is ignored.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class ClearPendingListener implements DialogInterface.OnClickListener {
	final Radio127499 owner;

	ClearPendingListener(Radio127499 radio) {
		this.owner = radio;
	}

	@Override
	public final void onClick(DialogInterface dialog , int which ) {
		owner.showingTrackInfo = false;
	}
}
