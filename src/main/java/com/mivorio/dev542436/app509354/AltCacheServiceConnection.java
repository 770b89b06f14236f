/*
 * Connects Radio127546 to the audio cache service. On connect it stores the service, sets
 * playerReady and queues a load of this activity's cache file. On disconnect it clears playerReady
 * and trackInfoLoader but leaves cacheService set.
 */
package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltCacheServiceConnection
  implements ServiceConnection
{

  @Override
public void onServiceConnected(ComponentName componentname, IBinder ibinder)
  {
    outerThis.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
    outerThis.playerReady = true;
    outerThis.cacheService.queueLoad("Radio127546_cache.dat");
  }

  @Override
public void onServiceDisconnected(ComponentName componentname)
  {
    outerThis.playerReady = false;
    outerThis.trackInfoLoader = null;
  }

  AltCacheServiceConnection(Radio127546 radio127546)
  {
    outerThis = radio127546;
  }

  final Radio127546 outerThis;
}
