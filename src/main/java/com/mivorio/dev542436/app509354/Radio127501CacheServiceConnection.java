/*
 * Connects the Radio127501 screen to AudioCacheService. On connect it stores the service, marks it
 * bound and queues the screen's cache file for loading. On disconnect it clears the bound flag and
 * drops playlistTask.
 */
package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio127501CacheServiceConnection implements ServiceConnection {
		private final Radio127501 radio;

		Radio127501CacheServiceConnection(Radio127501 radio) {
			this.radio = radio;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Cast the IBinder and get AudioCacheService instance:
			ServiceBinder binder = (ServiceBinder)service;
			// The cast throws ClassCastException if the binder is not a ServiceBinder.
			radio.cacheService = (AudioCacheService)binder.getService();
			radio.cacheBound = true;
			// Loads this screen's own cache data file as soon as the service is bound.
			radio.cacheService.queueLoad("Radio127501_cache.dat");

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clears the bound flag and releases the cache state held by the screen.
			radio.cacheBound = false;
			// cacheService itself is not cleared here, so cacheBound is the field that tells
			// whether the service is still connected.
			radio.playlistTask = null;
		}
	}
