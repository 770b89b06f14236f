/*
 * Binds Radio127520 to the AudioCacheService. On connect it stores the service, sets connecting
 * and queues a load of the cache file; on disconnect it clears connecting and drops infoLoader.
 */
package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection10 implements ServiceConnection {
	final Radio127520 radio;
	CacheServiceConnection10(Radio127520 radioRef) {
		radio = radioRef;
	}
	@Override
	public final void onServiceConnected(ComponentName comp, IBinder binder) {
		radio.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
		// The flag is set before the load is queued, so it is already true while that load runs.
		radio.connecting = true;
		// Load cached items
		radio.audioCacheService.queueLoad("Radio127520_cache.dat");
	}
	@Override
	public final void onServiceDisconnected(ComponentName comp) {
		// The bound flag is cleared before the info loader is dropped.
		radio.connecting = false;
		radio.infoLoader = null;
	}
}
