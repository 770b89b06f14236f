/*
 * Binds the owner to the cache service. On connect it stores the service, marks the owner as
 * started and queues a load of the owner's cache file. On disconnect it clears that mark and the
 * owner's pending playlist task.
 */
package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio127515CacheServiceConnection implements ServiceConnection {
    final Radio127515 radio;

    Radio127515CacheServiceConnection(Radio127515 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.audioStarted = true;
        radio.audioCacheService.queueLoad("Radio127515_cache.dat");
        Radio127515.isCacheEnabled();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        radio.audioStarted = false;
        Radio127515.clearPendingPlaylistTask(radio);
        Radio127515.isCacheEnabled();
    }
}
