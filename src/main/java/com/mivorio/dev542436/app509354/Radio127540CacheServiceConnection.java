/*
 * Keeps Radio127540's cache service reference and bound flag. Each connect queues
 * Radio127540_cache.dat for loading, so a rebind loads it again.
 */
package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Keeps Radio127540's cache service and its bound flag; once connected the cache service loads
 * this screen's cache file.
 */
final class Radio127540CacheServiceConnection implements ServiceConnection {
    private final Radio127540 radio;

    Radio127540CacheServiceConnection(Radio127540 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        radio.cacheServiceBound = true;
        radio.audioCacheService.queueLoad("Radio127540_cache.dat");
    }

    /**
     * A disconnect clears cacheServiceBound and drops initializePlayerTask but leaves
     * audioCacheService pointing at the old service.
     */
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.cacheServiceBound = false;
        radio.initializePlayerTask = null;
    }
}
