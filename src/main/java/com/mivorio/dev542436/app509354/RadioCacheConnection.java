/*
 * Keeps the activity's link to the audio cache service. On connect it stores the service, marks it
 * bound and queues a load of the cache data file. On either event it calls isCachingEnabled.
 */
package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioCacheConnection implements ServiceConnection {
	
	final Radio127531 radio;

	RadioCacheConnection(Radio127531 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder binder) {
		// The binder must be a ServiceBinder, or the cast throws ClassCastException.
		radio.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
		radio.cacheBound = true;
		radio.audioCacheService.queueLoad("Radio127531_cache.dat");
		Radio127531.isCachingEnabled();
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		radio.cacheBound = false;
		// Unlike the player connection, disconnecting here also calls clearPendingRequest.
		Radio127531.clearPendingRequest(radio);
		Radio127531.isCachingEnabled();
	}
}
