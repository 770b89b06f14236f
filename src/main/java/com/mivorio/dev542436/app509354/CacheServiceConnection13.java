/*
 * Links the activity to the audio cache service. On connect it stores the service, sets
 * pendingStart and queues loading of the cache file. On disconnect it clears pendingStart and
 * resets the activity's cache state.
 */
package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection13 implements ServiceConnection
{

    final Radio127526 radio;

    CacheServiceConnection13(Radio127526 radio127526)
    {
        radio = radio127526;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder must be a ServiceBinder holding an AudioCacheService, or the casts throw
        // ClassCastException.
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.pendingStart = true;
        radio.audioCacheService.queueLoad("Radio127526_cache.dat");
        int i = Radio127526.loadSavedPosition();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.pendingStart = false;
        Radio127526.resetCacheState(radio);
        int i = Radio127526.loadSavedPosition();
    }
}
