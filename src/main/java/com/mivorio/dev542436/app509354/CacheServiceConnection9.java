/*
 * Tracks the cache service binding for the activity. On connect it stores the service, raises
 * cacheServiceBound and queues loading of the saved cache file; on disconnect it lowers the flag
 * and clears the cache state.
 */
package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection9
        implements ServiceConnection {

    CacheServiceConnection9(Radio127516 radio) {
        this.radio = radio;
    }

    final Radio127516 radio;

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        radio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        radio.cacheServiceBound = true;

        // The load is queued only after the service reference and bound flag are set.
        radio.cacheService.queueLoad("Radio127516_cache.dat");

        radio.getRepeatMode();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        radio.cacheServiceBound = false;
        radio.clearCacheState();

        radio.getRepeatMode();
    }
}
