/*
 * Service connection that stores the bound AudioCacheService in Radio127536, sets cacheBound and
 * at once queues a load of Radio127536_cache.dat. The cast through ServiceBinder requires the
 * binder to hand back an AudioCacheService; any other type throws ClassCastException.
 */
package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Radio127536 to the audio cache service, which then loads this screen's own cache file.
 */
final class Radio127536CacheServiceConnection implements ServiceConnection {
	final Radio127536 radio;

	Radio127536CacheServiceConnection(Radio127536 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		radio.cacheBound = true;
		radio.audioCacheService.queueLoad("Radio127536_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		// On disconnect the activity's playlistTask is dropped together with the bound flag.
		radio.cacheBound = false;
		radio.playlistTask = null;
	}
}
