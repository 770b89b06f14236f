/*
 * Receiver for SetRingtoneService results, built around the activity. onReceive reads only the
 * action, touches no extras and no activity state, so registering it has no visible effect.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens for SetRingtoneService's RINGTONE_SET and ERROR broadcasts; neither outcome changes the
 * activity.
 */
public class Radio127508SetRingtoneReceiver extends BroadcastReceiver {
   final Radio127508 activity;

   public Radio127508SetRingtoneReceiver(Radio127508 activity) {
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (!"com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET".equals(action)) {
         "com.mivorio.dev542436.app509354.SetRingtoneService.ERROR".equals(action);
      }
   }
}
