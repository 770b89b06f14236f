/*
 * Receives SetRingtoneService result broadcasts for a Radio127523 activity, which is held from
 * construction. onReceive reads the action and compares it with the RINGTONE_SET and ERROR action
 * strings.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Neither the RINGTONE_SET nor the ERROR broadcast from SetRingtoneService changes anything here.
 */
public class Radio127523SetRingtoneReceiver
      extends
        BroadcastReceiver
{
   final Radio127523   activity;

   public Radio127523SetRingtoneReceiver(final Radio127523 demo2Activity)
   {
      super();
      activity = demo2Activity;
   }

   @Override
   public void onReceive(Context context,
                         Intent intent)
   {
      // A null action fails both comparisons, so any intent is accepted without error.
      final String action = intent.getAction();
      if (!"com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET".equals(action))
      {
         if ("com.mivorio.dev542436.app509354.SetRingtoneService.ERROR".equals(action))
         {
         }

      }
   }
}
