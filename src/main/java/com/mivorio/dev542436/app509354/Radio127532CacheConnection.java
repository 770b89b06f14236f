/*
 * Ties Radio127532 to the audio cache service. On connect it stores the service and sets
 * cacheBound before queueing the load. On disconnect it clears the flag and the pending update but
 * leaves audioCacheService pointing at the last service.
 */
package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Radio127532 to the audio cache service and starts loading the screen's own cache file.
 */
final class Radio127532CacheConnection implements ServiceConnection {
    final Radio127532 radio;

    Radio127532CacheConnection(Radio127532 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        this.radio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
        this.radio.cacheBound = true;
        // The file name is fixed, so every Radio127532 instance queues the same cache file.
        this.radio.audioCacheService.queueLoad("Radio127532_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.radio.cacheBound = false;
        Radio127532.clearPendingUpdate(this.radio);
    }
}
