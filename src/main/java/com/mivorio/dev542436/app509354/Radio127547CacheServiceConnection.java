package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio127547CacheServiceConnection implements ServiceConnection 
{
	final Radio127547 radio;

	Radio127547CacheServiceConnection(final Radio127547 radio)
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
		this.radio.serviceActive = true;
		// Load the service state
		this.radio.audioCacheService.queueLoad("Radio127547_cache.dat");

	}
	
	// Called when the connection with the service is lost.
	public final void onServiceDisconnected(ComponentName className)
	{
		// serviceActive is cleared before onCacheDisconnected runs.
		this.radio.serviceActive = false;
		Radio127547.clearBackgroundLoader(radio);
	}
}
