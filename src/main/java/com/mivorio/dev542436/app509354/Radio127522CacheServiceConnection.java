/*
 * Receives the bound cache service for Radio127522. It stores the service, sets restoring and
 * queues loading of the activity's cache file. On disconnect it clears restoring and drops
 * playlistLoader.
 */
package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio127522CacheServiceConnection implements ServiceConnection {
    private final Radio127522 radio;

    Radio127522CacheServiceConnection(Radio127522 radio) {
        this.radio = radio;
    }

    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must be the ServiceBinder handed out by the cache service for this cast to
        // succeed.
        ServiceBinder binder = (ServiceBinder) service;
        radio.audioCacheService = (AudioCacheService) binder.getService();
        radio.restoring = true;

        // This must come after the assignment above, since the service reference is null until
        // connection.
        radio.audioCacheService.queueLoad("Radio127522_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName className) {
        radio.restoring = false;
        radio.playlistLoader = null;

    }
}
