package com.mivorio.dev542436.app509354;

import android.os.AsyncTask;

/**
 * Radio127507's background task slot: the screen only cancels a running one when it stops, and
 * starts none itself.
 */
final class RadioBackgroundTask extends AsyncTask<Void, Void, Void> {
	@Override
	protected Void doInBackground(Void... params) {
		return null;
	}
}
