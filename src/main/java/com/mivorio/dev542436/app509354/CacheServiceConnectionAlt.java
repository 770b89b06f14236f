package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Cache service connection class.
final class CacheServiceConnectionAlt implements ServiceConnection {
    final Radio127530 radio;

    CacheServiceConnectionAlt(Radio127530 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {

        // Get the service object.
        ServiceBinder binder = (ServiceBinder) service;
        // The binder must be a ServiceBinder; any other type throws ClassCastException.
        radio.cacheService = (AudioCacheService) binder.getService();

        // Set here and cleared on disconnect.
        radio.serviceBound = true;

        // Queue up the load.
        radio.cacheService.queueLoad("Radio127530_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.serviceBound = false;
        // The cache view in trackInfoLoader is dropped with the service; cacheService keeps its
        // last reference.
        radio.trackInfoLoader = null;
    }
}
