/*
 * Hands the bound cache service to Radio127543. On connect it stores the service, sets the bound
 * flag and queues a load of the screen's cache file. On disconnect it clears the flag and the
 * activity's backgroundTask.
 */
package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Keeps Radio127543's cache service and its bound flag; once connected the cache service loads
 * this screen's cache file.
 */
final class Radio127543CacheServiceConnection implements ServiceConnection {
    final Radio127543 radio;

    Radio127543CacheServiceConnection(Radio127543 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder that wraps an AudioCacheService, or one of the casts
        // throws.
        radio.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        radio.cacheBound = true;
        // Queued only after cacheService is assigned, so the service is never null at this call.
        radio.cacheService.queueLoad("Radio127543_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.cacheBound = false;
        radio.backgroundTask = null;
    }
}
