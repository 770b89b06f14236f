/*
 * Handles binding to the audio cache service for a Radio127505 activity. Connecting stores the
 * service, sets cacheServiceBound and queues a load of a fixed cache file name. Disconnecting
 * clears the flag and drops infoLoader.
 */
package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio127505CacheConnection implements ServiceConnection {
    final Radio127505 radio;

    Radio127505CacheConnection(Radio127505 activity) {
        radio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // Throws ClassCastException if the binder is not a ServiceBinder.
        radio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        // Marks a start as pending and queues loading of this screen's own cache file.
        // Disconnecting clears the flag again.
        radio.cacheServiceBound = true;
        radio.cacheService.queueLoad("Radio127505_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.cacheServiceBound = false;
        radio.infoLoader = null;
    }
}
