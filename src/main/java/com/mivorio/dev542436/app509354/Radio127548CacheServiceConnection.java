package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio127548CacheServiceConnection implements ServiceConnection 
{
	final Radio127548 radio;

	Radio127548CacheServiceConnection(final Radio127548 radio)
	{
		this.radio = radio;
	}	
	
	// Called when the connection is made.
	public final void onServiceConnected(ComponentName className, IBinder service)
	{
		// The binder must be a ServiceBinder holding an AudioCacheService, or the casts throw
		// ClassCastException. Its saved state is then queued for loading from this screen's own
		// cache file.
		this.radio.audioCacheService = (AudioCacheService)((ServiceBinder) service).getService();

		// Mark that we've bound to the cache service
		this.radio.restorePending = true;
		// Load the service state
		this.radio.audioCacheService.queueLoad("Radio127548_cache.dat");

	}
	
	// Called when the connection with the service is lost.
	public final void onServiceDisconnected(ComponentName className)
	{
		// The flag is cleared before the info loader is dropped.
		this.radio.restorePending = false;
		this.radio.infoTask = null;
		
	}
}
