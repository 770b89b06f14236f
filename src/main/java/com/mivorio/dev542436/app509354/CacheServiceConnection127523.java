/*
 * On connection the cache service is stored, autoStartPending is raised and a load of
 * Radio127523_cache.dat is queued. On disconnection autoStartPending is lowered and playlistTask
 * is dropped, while audioCacheService itself stays set.
 */
package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection127523 implements ServiceConnection {
    final Radio127523 radio;

    CacheServiceConnection127523(Radio127523 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.radio.autoStartPending = true;
        this.radio.audioCacheService.queueLoad("Radio127523_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        this.radio.autoStartPending = false;
        this.radio.playlistTask = null;
    }
}
