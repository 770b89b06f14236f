/*
 * Stores the AudioCacheService on Radio127539 and sets ringtoneBound. A disconnect clears the flag
 * and the track info loader but leaves audioCacheService set.
 */
package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Radio127539 to the audio cache service, which then loads this screen's own cache file.
 */
final class Radio127539RingtoneConnection implements ServiceConnection {
	final Radio127539 radio;

	Radio127539RingtoneConnection(Radio127539 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		// The cast assumes a ServiceBinder; any other binder throws ClassCastException.
		radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		radio.ringtoneBound = true;
		// The load is queued on every connect, so a rebind queues the file again.
		radio.audioCacheService.queueLoad("Radio127539_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		radio.ringtoneBound = false;
		Radio127539.clearTrackInfoLoader(radio);
	}
}
