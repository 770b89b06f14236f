/*
 * Receives the bound cache service for Radio127521. It stores the service, sets playerRunning and
 * queues loading of the activity's cache file. On disconnect it clears playerRunning and
 * backgroundTask.
 */
package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio127521CacheServiceConnection implements ServiceConnection {
    private final Radio127521 radio;

    Radio127521CacheServiceConnection(Radio127521 radio) {
        this.radio = radio;
    }

    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The cast requires the binder to be the ServiceBinder returned by the cache service.
        ServiceBinder binder = (ServiceBinder) service;
        radio.audioCacheService = (AudioCacheService) binder.getService();
        radio.playerRunning = true;


        // The load is queued only after the reference is stored, because audioCacheService is null
        // before connection.
        radio.audioCacheService.queueLoad("Radio127521_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName className) {
        // backgroundTask is only dropped, not cancelled.
        radio.playerRunning = false;
        radio.backgroundTask = null;

    }
}
