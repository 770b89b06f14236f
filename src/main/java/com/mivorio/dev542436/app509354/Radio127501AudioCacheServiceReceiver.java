/*
 * A package-private receiver that ignores every broadcast. No constructor sets activity, so
 * whoever creates it must assign that field.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Holds an activity reference like the other receivers; onReceive acts on nothing.
 */
class Radio127501AudioCacheServiceReceiver extends BroadcastReceiver {
  Radio127501 activity;
  
  @Override
  public void onReceive(Context context, Intent intent) {
  }
}
