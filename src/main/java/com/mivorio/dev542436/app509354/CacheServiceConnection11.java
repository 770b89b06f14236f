/*
 * Binds Radio127524 to the audio cache service: it stores the service, sets serviceBound and
 * queues loading of the activity's own cache file. On disconnect it clears the flag and drops
 * pendingTask.
 */
package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection11 implements ServiceConnection {
    CacheServiceConnection11(Radio127524 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder wrapping an AudioCacheService, or the cast fails.
        AudioCacheService cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.activity.cacheService = cacheService;
        this.activity.serviceBound = true;
        // Each activity uses its own file name, so cached state is kept apart per activity.
        this.activity.cacheService.queueLoad("Radio127524_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.activity.serviceBound = false;
        this.activity.pendingTask = null;
    }

    final Radio127524 activity;
}
