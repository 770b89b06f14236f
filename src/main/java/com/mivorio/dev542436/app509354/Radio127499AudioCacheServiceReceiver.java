/*
 * A receiver whose handler only makes a static call on Radio127499 and ignores the intent, the
 * context and its radio field.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for cache service broadcasts. It changes no state in the activity.
 */
public class Radio127499AudioCacheServiceReceiver extends BroadcastReceiver
{
  Radio127499 radio;
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    Radio127499 activity = this.radio;
    Radio127499.usesAudioCache();
  }
}
