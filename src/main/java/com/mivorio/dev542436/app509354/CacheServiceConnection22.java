/*
 * Binds the cache service to the activity and starts loading its saved cache file. The activity's
 * restoring flag is raised on connect and lowered on disconnect, and the cache indicators are
 * refreshed after either change.
 */
package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection22
        implements ServiceConnection {

    CacheServiceConnection22(Radio127517 radio) {
        this.radio = radio;
    }

    final Radio127517 radio;

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must be a ServiceBinder whose service is an AudioCacheService, or these casts
        // throw ClassCastException.
        radio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        radio.restoring = true;

        radio.cacheService.queueLoad("Radio127517_cache.dat");

        Radio127517.hasCacheIndicators();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        radio.restoring = false;
        // The background job is dropped along with the restoring flag, since the service it works
        // against is gone.
        Radio127517.clearBackgroundJob(radio);

        Radio127517.hasCacheIndicators();
    }
}
