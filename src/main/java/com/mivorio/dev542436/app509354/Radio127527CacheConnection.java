/*
 * Stores the bound audio cache service, marks it bound and queues a load of this activity's cache
 * file. On disconnect it clears the bound flag and pendingLoadTask but keeps the audioCacheService
 * reference.
 */
package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio127527CacheConnection implements ServiceConnection {
    final Radio127527 activity;

    Radio127527CacheConnection(Radio127527 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
        activity.serviceBound = true;
        
        activity.audioCacheService.queueLoad("Radio127527_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.serviceBound = false;
        activity.pendingLoadTask = null;
    }
}
