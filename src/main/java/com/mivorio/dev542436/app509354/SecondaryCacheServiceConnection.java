/*
 * Handles binding to the cache service for Radio127514. On connect it takes the AudioCacheService
 * from the binder, sets cacheServiceConnected and queues a load of Radio127514_cache.dat, a file
 * name distinct from Radio127513_cache.dat. On disconnect it clears the flag and drops
 * playlistLoader.
 */
package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SecondaryCacheServiceConnection implements ServiceConnection {
   final Radio127514 radio;

   SecondaryCacheServiceConnection(Radio127514 radio) {
      this.radio = radio;
   }

   public void onServiceConnected(ComponentName component, IBinder service) {
      radio.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
      radio.cacheServiceConnected = true;
      radio.cacheService.queueLoad("Radio127514_cache.dat");
   }

   /**
    * Clears cacheServiceConnected only; the cacheService reference stays set.
    */
   public void onServiceDisconnected(ComponentName component) {
      radio.cacheServiceConnected = false;
      radio.playlistLoader = null;
   }
}
