/*
 * Binds the activity to the cache service. Connecting stores the service, sets restoreRequested
 * and queues a load of the activity's own cache data file; disconnecting clears that flag.
 */
package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio127519CacheConnection implements ServiceConnection {
    final Radio127519 radio;

    Radio127519CacheConnection(Radio127519 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        // getService must return an AudioCacheService, or the cast throws ClassCastException
        // before restoreRequested is set.
        radio.audioCacheService = (AudioCacheService) binder.getService();
        radio.restoreRequested = true;
        radio.audioCacheService.queueLoad("Radio127519_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // restoreRequested is cleared before the loader is dropped.
        radio.restoreRequested = false;
        radio.trackLoader = null;
    }
}
