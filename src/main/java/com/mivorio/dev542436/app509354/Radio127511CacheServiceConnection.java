/*
 * Receives the bind callbacks for an AudioCacheService and records the outcome on the Radio127511
 * passed to the constructor. Connecting stores the service, sets audioConnected and queues a load,
 * while disconnecting clears the flag and the background task.
 */
package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Radio127511 to the cache service, which then loads this screen's own cache file.
 */
final class Radio127511CacheServiceConnection implements ServiceConnection {
    final Radio127511 radio;

    Radio127511CacheServiceConnection(Radio127511 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The casts assume the binder is a ServiceBinder whose getService returns an
        // AudioCacheService; any other binder throws ClassCastException here.
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        radio.audioConnected = true;
        radio.audioCacheService.queueLoad("Radio127511_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.audioConnected = false;
        Radio127511.clearBackgroundTask(radio);
    }
}
