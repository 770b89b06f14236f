/*
 * Tracks the audio cache service: on connect it stores the service, sets pendingRefresh and queues
 * a load of the fixed cache file; on disconnect it clears pendingRefresh and drops infoLoader.
 */
package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection6 implements ServiceConnection {
    final Radio127504 radio;

    CacheServiceConnection6(Radio127504 activity) {
        radio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder wrapping an AudioCacheService, or the casts throw.
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        radio.pendingRefresh = true;
        radio.audioCacheService.queueLoad("Radio127504_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.pendingRefresh = false;
        radio.infoLoader = null;
    }
}
