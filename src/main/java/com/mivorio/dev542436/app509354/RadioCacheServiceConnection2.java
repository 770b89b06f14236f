/*
 * Links radio to the cache service. On connect, it stores the service, marks it ready and queues
 * loading of the cache file. On disconnect, it clears the ready mark and drops infoLoader.
 */
package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioCacheServiceConnection2 implements ServiceConnection {
	final Radio127512 radio;
	RadioCacheServiceConnection2(Radio127512 radio) {
		this.radio = radio;
	}
	
	public void onServiceConnected(ComponentName name, IBinder s) {
	    radio.audioCacheService = (AudioCacheService)((ServiceBinder)s).getService();
	    radio.serviceReady = true;
	    radio.audioCacheService.queueLoad("Radio127512_cache.dat");
	}
	public void onServiceDisconnected(ComponentName name) {
	    radio.serviceReady = false;
	    radio.infoLoader = null;
	}
}
