/*
 * On connection the cache service is taken from the binder, needsRestart is set and a load of
 * Radio127535_cache.dat is queued. Disconnection clears needsRestart and drops listLoader but
 * keeps audioCacheService.
 */
package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Radio127535 to the audio cache service, which then loads this screen's own cache file.
 */
final class Radio127535CacheServiceConnection implements ServiceConnection {
	final Radio127535 radio;

	Radio127535CacheServiceConnection(Radio127535 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		radio.needsRestart = true;
		radio.audioCacheService.queueLoad("Radio127535_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		radio.needsRestart = false;
		radio.listLoader = null;
	}
}
