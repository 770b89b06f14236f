/*
 * On a track info failure, removes loading dialog 3 and shows a long toast with the
 * unable-to-get-track-info message.
 */
package com.mivorio.dev542436.app509354;

import android.widget.Toast;

final class TrackInfoErrorRunnable3 implements Runnable {
	final Radio127499 owner;

	TrackInfoErrorRunnable3(Radio127499 radio) {
		this.owner = radio;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
