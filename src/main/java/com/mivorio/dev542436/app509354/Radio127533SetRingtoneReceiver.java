/*
 * Receives SetRingtoneService's RINGTONE_SET and ERROR broadcasts for Radio127533. onReceive
 * compares the intent's action with both action names and takes no further step in either case.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for SetRingtoneService's RINGTONE_SET and ERROR broadcasts and removed in
 * onStop.
 */
public class Radio127533SetRingtoneReceiver extends BroadcastReceiver {
  final Radio127533 activity;
  public Radio127533SetRingtoneReceiver(Radio127533 activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if(!"com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET".equals(action)) {
      "com.mivorio.dev542436.app509354.SetRingtoneService.ERROR".equals(action);
    }
  }
}
