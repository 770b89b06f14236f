/*
 * Connects Radio127544 to the bound cache service. On connect it stores the service and queues a
 * load of a fixed cache file name; on disconnect it clears the pending playback flag and task.
 */
package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection3 implements ServiceConnection {
    final Radio127544 radio;

    CacheServiceConnection3(Radio127544 radio127544) {
        this.radio = radio127544;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The cast assumes the binder is a ServiceBinder; a binder of any other type throws
        // ClassCastException here.
        this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.radio.pendingPlayback = true;
        this.radio.audioCacheService.queueLoad("Radio127544_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.radio.pendingPlayback = false;
        // pendingTask is dropped together with the flag.
        this.radio.pendingTask = null;
    }
}
