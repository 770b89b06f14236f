/*
 * Connects the activity to the audio cache service. On connect it stores the service, marks it
 * connected and queues loading of this screen's cache file. On disconnect it clears the flag and
 * the item loader.
 */
package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio127533CacheServiceConnection implements ServiceConnection
{
	final Radio127533 radio;
	
	Radio127533CacheServiceConnection(Radio127533 radio)
	{
		this.radio = radio;
	}

	@Override
    public final void onServiceConnected(ComponentName className, IBinder service)
    {
    	// The binder must be a ServiceBinder wrapping an AudioCacheService, or the casts throw
    	// ClassCastException.
    	radio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
        radio.cacheServiceConnected = true;

        radio.audioCacheService.queueLoad("Radio127533_cache.dat");

        Radio127533.usesAudioCache();
    }

	@Override
    public final void onServiceDisconnected(ComponentName className)
    {
    	radio.cacheServiceConnected = false;
    	Radio127533.clearItemLoader(radio);

        Radio127533.usesAudioCache();
    }
}
