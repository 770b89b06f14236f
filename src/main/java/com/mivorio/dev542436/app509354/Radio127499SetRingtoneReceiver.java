/*
 * Keeps the activity passed at construction, but onReceive reads neither it nor the context nor
 * any extra.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives results from the ringtone service. Neither RINGTONE_SET nor ERROR changes anything in
 * the activity.
 */
public class Radio127499SetRingtoneReceiver extends BroadcastReceiver
{
  final Radio127499 radio;
  
  public Radio127499SetRingtoneReceiver(Radio127499 activity)
  {
    this.radio = activity;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    // Success returns at once. Every other action, ERROR included, ends after a comparison whose
    // result is discarded.
    if ("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET".equals(action)) {
      return;
    }
    "com.mivorio.dev542436.app509354.SetRingtoneService.ERROR".equals(action);
  }
}
