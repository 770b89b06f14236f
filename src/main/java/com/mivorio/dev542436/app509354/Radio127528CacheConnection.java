/*
 * Stores the bound audio cache service, marks cacheServiceBound and queues a load of this
 * activity's cache file, then calls usesAudioCache. On disconnect it clears the bound flag, passes
 * the activity to clearBackgroundJob and calls usesAudioCache again, keeping the service
 * reference.
 */
package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio127528CacheConnection implements ServiceConnection {
    final Radio127528 activity;

    Radio127528CacheConnection(Radio127528 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
        activity.cacheServiceBound = true;
        
        activity.audioCacheService.queueLoad("Radio127528_cache.dat");
        Radio127528.usesAudioCache();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.cacheServiceBound = false;
        Radio127528.clearBackgroundJob(activity);
        Radio127528.usesAudioCache();
    }
}
