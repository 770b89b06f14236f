/*
 * Service connection that stores the bound AudioCacheService in Radio127537, sets
 * cacheServiceBound and at once queues a load of Radio127537_cache.dat. The cast through
 * ServiceBinder requires the binder to hand back an AudioCacheService.
 */
package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Radio127537 to the audio cache service, which then loads this screen's own cache file.
 */
final class Radio127537CacheServiceConnection implements ServiceConnection {
	final Radio127537 radio;

	Radio127537CacheServiceConnection(Radio127537 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		radio.cacheServiceBound = true;
		radio.audioCacheService.queueLoad("Radio127537_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		// On disconnect the bound flag is cleared and the activity is passed to
		// Radio127537.clearPendingRequest, much as Radio127536 drops its playlistTask.
		radio.cacheServiceBound = false;
		Radio127537.clearPendingRequest(radio);
	}
}
