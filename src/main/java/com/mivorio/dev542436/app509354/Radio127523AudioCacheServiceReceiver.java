/*
 * A broadcast receiver with a package-visible Radio127523 field that no constructor sets, so the
 * field is null until code assigns it directly.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * onReceive takes no action for any intent.
 */
public class Radio127523AudioCacheServiceReceiver
      extends
        BroadcastReceiver
{
   Radio127523                activity;

   @Override
   public void onReceive(final Context context,
                         final Intent intent)
   {
   }
}
