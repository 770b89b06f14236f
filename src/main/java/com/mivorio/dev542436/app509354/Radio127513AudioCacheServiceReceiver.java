/*
 * Receiver for audio cache broadcasts with an empty handler.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Accepts any broadcast and does nothing with it.
 */
public class Radio127513AudioCacheServiceReceiver extends BroadcastReceiver
{
    /**
     * No constructor here assigns it, so it stays null unless set elsewhere in the package.
     */
    Radio127513 radio;

    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
}
