/*
 * Connection to the audio cache service. On connect it stores the service in cacheService, sets
 * trackInfoRequested and queues a load of the activity's cache file. On disconnect it clears
 * trackInfoRequested and calls clearPendingAction on the activity.
 */
package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio127503CacheConnection
    implements ServiceConnection
    {
        final Radio127503 radio;

        Radio127503CacheConnection(Radio127503 radio)
        {
            this.radio = radio;
        }

        public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
        {
            radio.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
            radio.trackInfoRequested = true;
            radio.cacheService.queueLoad("Radio127503_cache.dat");
            Radio127503.isDownloadEnabled();
        }

        public final void onServiceDisconnected(ComponentName componentname)
        {
            radio.trackInfoRequested = false;
            Radio127503.clearPendingAction(radio);
            Radio127503.isDownloadEnabled();
        }
    }
