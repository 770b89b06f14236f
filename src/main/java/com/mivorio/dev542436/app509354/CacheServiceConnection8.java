/*
 * Handles binding to the cache service. On connect it takes the AudioCacheService from the binder,
 * sets cacheServiceBound and queues a load of Radio127513_cache.dat. On disconnect it clears the
 * flag and drops infoLoader.
 */
package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection8 implements ServiceConnection {
   final Radio127513 radio;

   CacheServiceConnection8(Radio127513 radio) {
      this.radio = radio;
   }

   public void onServiceConnected(ComponentName component, IBinder service) {
      radio.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
      radio.cacheServiceBound = true;
      radio.cacheService.queueLoad("Radio127513_cache.dat");
   }

   /**
    * Only cacheServiceBound is cleared; the cacheService reference is kept.
    */
   public void onServiceDisconnected(ComponentName component) {
      radio.cacheServiceBound = false;
      radio.infoLoader = null;
   }
}
