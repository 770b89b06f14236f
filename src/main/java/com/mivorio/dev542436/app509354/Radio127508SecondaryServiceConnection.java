/*
 * Connects Radio127508 to AudioCacheService. On connect it stores the service, sets
 * audioCacheBound and at once queues a load of the screen's cache file. On disconnect it clears
 * the flag and pendingLoader.
 */
package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Radio127508 to the cache service, which then loads this screen's own cache file.
 */
final class Radio127508SecondaryServiceConnection implements ServiceConnection {

   final Radio127508 radio;

   Radio127508SecondaryServiceConnection(Radio127508 radio) {
      this.radio = radio;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder service) {
      radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
      radio.audioCacheBound = true;
      // Queued on every connect, so a rebind queues the load again.
      radio.audioCacheService.queueLoad("Radio127508_cache.dat");
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      radio.audioCacheBound = false;
      // audioCacheService keeps its last reference; only the flag and pendingLoader are cleared.
      radio.pendingLoader = null;
   }
}
