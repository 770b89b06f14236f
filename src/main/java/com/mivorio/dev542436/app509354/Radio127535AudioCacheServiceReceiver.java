/*
 * Radio127535's audio cache receiver; this class never assigns the radio field, and onReceive
 * reads nothing.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver whose onReceive ignores every intent it is given.
 */
public class Radio127535AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio127535 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
    
}
