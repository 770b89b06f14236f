package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Cache service connection class.
final class CacheServiceConnection14 implements ServiceConnection {
    final Radio127529 radio;

    CacheServiceConnection14(Radio127529 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {

        // Get the service object.
        ServiceBinder binder = (ServiceBinder) service;
        // The binder must be a ServiceBinder; any other type throws ClassCastException.
        radio.audioCacheService = (AudioCacheService) binder.getService();

        // Set here and cleared on disconnect.
        radio.resumeFromService = true;

        // Queue up the load.
        radio.audioCacheService.queueLoad("Radio127529_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.resumeFromService = false;
        // The cache view in infoTask is dropped with the service; audioCacheService keeps its last
        // reference.
        radio.infoTask = null;
    }
}
