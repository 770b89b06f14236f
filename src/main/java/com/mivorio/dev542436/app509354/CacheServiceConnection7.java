/*
 * Binds a Radio127509 screen to the audio cache service. Connecting stores the service, sets
 * pendingStart and queues a load of a fixed cache file name. Disconnecting clears pendingStart and
 * the screen's background task.
 */
package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to the audio cache service for Radio127509.
 */
final class CacheServiceConnection7 implements ServiceConnection {

    final Radio127509 radio;

    CacheServiceConnection7(Radio127509 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.radio.pendingStart = true;
        // Queued on every connect, so each rebind asks for the file again.
        this.radio.audioCacheService.queueLoad("Radio127509_cache.dat");
        Radio127509.isAudioCacheEnabled();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.radio.pendingStart = false;
        this.radio.clearBackgroundTask();
        Radio127509.isAudioCacheEnabled();
    }
}
