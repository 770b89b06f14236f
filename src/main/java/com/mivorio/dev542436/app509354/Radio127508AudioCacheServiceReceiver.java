/*
 * Broadcast receiver whose onReceive only calls Radio127508.usesAudioCache and discards the
 * result, so no broadcast changes any activity state.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver that only checks the fixed audio cache flag.
 */
public class Radio127508AudioCacheServiceReceiver extends BroadcastReceiver {
   Radio127508 activity;

   @Override
   public void onReceive(Context context, Intent intent) {
      Radio127508.usesAudioCache();
   }
}
