/*
 * Connects Radio127525 to the audio cache service, storing it, setting needsSync and queuing the
 * load of this activity's cache file. Disconnecting clears needsSync and pendingTask.
 */
package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection12 implements ServiceConnection {
    CacheServiceConnection12(Radio127525 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.activity.needsSync = true;
        // The load is only queued here; the file name is specific to this activity.
        this.activity.audioCacheService.queueLoad("Radio127525_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.activity.needsSync = false;
        // The cache service reference is left in place; only the flag and pending task are reset.
        this.activity.pendingTask = null;
    }

    final Radio127525 activity;
}
