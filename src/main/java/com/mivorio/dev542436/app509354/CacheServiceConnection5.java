/*
 * Tracks the screen's binding to the audio cache service: connecting stores the service, marks it
 * bound and queues its cache file load, and disconnecting clears the flag and the info loader.
 */
package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection5 implements ServiceConnection {
	final Radio127499 owner;

	CacheServiceConnection5(Radio127499 radio) {
		this.owner = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		// The binder must be a ServiceBinder, or this cast throws.
		owner.audioCacheService = ((AudioCacheService) ((ServiceBinder) service).getService());
		owner.cacheBound = true;
		owner.audioCacheService.queueLoad("Radio127499_cache.dat");
		Radio127499.usesAudioCache();
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		owner.cacheBound = false;
		Radio127499.clearInfoLoader(owner);
		Radio127499.usesAudioCache();
	}
}
