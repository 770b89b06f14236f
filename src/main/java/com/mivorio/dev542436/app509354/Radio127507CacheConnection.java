/*
 * Connects Radio127507 to the audio cache service. On connect it stores the service, sets
 * cacheServiceBound and queues a load of a fixed cache file name. On disconnect it clears the flag
 * and pendingTask.
 */
package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Radio127507 to the cache service, which then loads this screen's own cache file.
 */
final class Radio127507CacheConnection implements ServiceConnection {
	final Radio127507 radio;

	Radio127507CacheConnection(Radio127507 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// Throws ClassCastException unless the binder is a ServiceBinder.
		radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		radio.cacheServiceBound = true;
		radio.audioCacheService.queueLoad("Radio127507_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		radio.cacheServiceBound = false;
		radio.pendingTask = null;
	}
}
