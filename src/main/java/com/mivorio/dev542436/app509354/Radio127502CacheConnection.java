/*
 * Connection to the audio cache service. On connect it stores the service, sets audioBound and
 * queues a load of the activity's cache file. On disconnect it clears audioBound and drops any
 * pending operation.
 */
package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio127502CacheConnection
    implements ServiceConnection
    {
        final Radio127502 radio;

        Radio127502CacheConnection(Radio127502 radio)
        {
            this.radio = radio;
        }

        public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
        {
            radio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
            radio.audioBound = true;
            radio.audioCacheService.queueLoad("Radio127502_cache.dat");
        }

        public final void onServiceDisconnected(ComponentName componentname)
        {
            radio.audioBound = false;
            radio.pendingOperation = null;
        }
    }
