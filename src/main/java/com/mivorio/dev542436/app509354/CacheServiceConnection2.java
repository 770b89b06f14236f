/*
 * Connects the cache service to a Radio127541 screen: it stores the service, sets
 * audioBindingActive and queues a load of the screen's cache file. On disconnect it clears the
 * flag and drops pendingOperation.
 */
package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection {
   private final Radio127541 radio;

   CacheServiceConnection2(Radio127541 radio){
      this.radio=radio;
   }

   /**
    * @see android.content.ServiceConnection#onServiceConnected(android.content.ComponentName,
    *      android.os.IBinder)
    */
   @Override
   public final void onServiceConnected(ComponentName name,IBinder binder){
      radio.audioCacheService=((AudioCacheService)((ServiceBinder)binder).getService());
      radio.audioBindingActive=true;
      // The file name is fixed, so every reconnect queues the same file again.
      radio.audioCacheService.queueLoad("Radio127541_cache.dat");
   }

   /**
    * @see android.content.ServiceConnection#onServiceDisconnected(android.content.ComponentName)
    */
   @Override
   public final void onServiceDisconnected(ComponentName name){
      radio.audioBindingActive=false;
      radio.pendingOperation=null;
   }
}
