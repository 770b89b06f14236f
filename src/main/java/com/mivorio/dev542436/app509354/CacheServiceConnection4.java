/*
 * Connects Radio127545 to the audio cache service. On connect it stores the service, sets
 * trackInfoPending and queues a load of this activity's cache file. On disconnect it clears
 * trackInfoPending and backgroundTask but leaves audioCacheService set.
 */
package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4
  implements ServiceConnection
{

  @Override
public void onServiceConnected(ComponentName componentname, IBinder ibinder)
  {
    outerThis.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
    outerThis.trackInfoPending = true;
    outerThis.audioCacheService.queueLoad("Radio127545_cache.dat");
  }

  @Override
public void onServiceDisconnected(ComponentName componentname)
  {
    outerThis.trackInfoPending = false;
    outerThis.backgroundTask = null;
  }

  CacheServiceConnection4(Radio127545 radio127545)
  {
    outerThis = radio127545;
  }

  final Radio127545 outerThis;
}
