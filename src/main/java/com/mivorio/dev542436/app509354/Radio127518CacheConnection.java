/*
 * Binds the activity to the cache service. On connect it stores the service, marks it bound and
 * queues a load of this activity's cache data file; on disconnect it clears the bound flag.
 */
package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio127518CacheConnection implements ServiceConnection {
    final Radio127518 radio;

    Radio127518CacheConnection(Radio127518 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        // The binder must be a ServiceBinder holding an AudioCacheService, or the cast throws
        // ClassCastException before any field is set.
        radio.audioCacheService = (AudioCacheService) binder.getService();
        radio.cacheBound = true;
        radio.audioCacheService.queueLoad("Radio127518_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // cacheBound is cleared before the info loader is dropped.
        radio.cacheBound = false;
        radio.trackInfoTask = null;
    }
}
