/*
 * Connects the activity to the audio cache service. On connect it stores the service, sets
 * serviceReady and queues loading of this screen's own cache file. On disconnect it clears
 * serviceReady and drops pendingTask.
 */
package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio127534CacheServiceConnection implements ServiceConnection
{
	final Radio127534 radio;
	
	Radio127534CacheServiceConnection(Radio127534 radio)
	{
		this.radio = radio;
	}

	@Override
    public final void onServiceConnected(ComponentName className, IBinder service)
    {
    	// The binder must be a ServiceBinder wrapping an AudioCacheService, or the casts throw
    	// ClassCastException.
    	radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        radio.serviceReady = true;

        radio.audioCacheService.queueLoad("Radio127534_cache.dat");

    }

	@Override
    public final void onServiceDisconnected(ComponentName className)
    {
		radio.serviceReady = false;
		radio.pendingTask = null;

    }
}
