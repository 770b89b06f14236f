/*
 * Holds the screen's link to the audio cache service: connecting stores the service, marks it
 * bound and queues loading of the screen's cache file.
 */
package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioCacheServiceConnection implements ServiceConnection {
	final Radio127500 owner;

	RadioCacheServiceConnection(Radio127500 radio) {
		owner = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		owner.audioCacheService = ((AudioCacheService) ((ServiceBinder) service).getService());
		owner.cacheServiceBound = true;
		owner.audioCacheService.queueLoad("Radio127500_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName arg0) {
		owner.cacheServiceBound = false;
		// Disconnecting also drops the trackListTask reference without cancelling the task.
		owner.trackListTask = null;
	}
}
