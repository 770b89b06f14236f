/*
 * Stores the bound cache service on the Radio127538 activity, marks that the playlist must be set,
 * and queues loading of the cache file. Disconnection clears that mark and the activity's
 * background task reference.
 */
package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection
    implements ServiceConnection
{

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.needSetPlaylist = true;
        // The file name is fixed, so every connection queues the same cache file.
        radio.audioCacheService.queueLoad("Radio127538_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.needSetPlaylist = false;
        radio.backgroundTask = null;
    }

    private final Radio127538 radio;

    CacheServiceConnection(Radio127538 radio_127538)
    {
        radio = radio_127538;
    }
}
