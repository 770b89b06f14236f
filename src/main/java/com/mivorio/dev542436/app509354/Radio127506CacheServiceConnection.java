/*
 * On connect, it stores the cache service taken from the binder, sets cacheBound and queues
 * loading of Radio127506_cache.dat. On disconnect, it clears cacheBound and pendingExpand.
 */
package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio127506CacheServiceConnection implements ServiceConnection {
    final Radio127506 radio;
    Radio127506CacheServiceConnection(Radio127506 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The cast requires the binder to be a ServiceBinder whose service is an
        // AudioCacheService; any other binder throws ClassCastException.
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
        radio.cacheBound = true;
        radio.audioCacheService.queueLoad("Radio127506_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.cacheBound = false;
        radio.pendingExpand = null;
    }
}
