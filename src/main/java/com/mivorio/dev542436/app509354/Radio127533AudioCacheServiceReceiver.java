/*
 * Makes one static Radio127533.usesAudioCache call for every broadcast received, ignoring the
 * action and the extras.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio127533AudioCacheServiceReceiver extends BroadcastReceiver {
  Radio127533 activity;

  @Override
  public void onReceive(Context context, Intent intent) {
    Radio127533.usesAudioCache();
  }
}
