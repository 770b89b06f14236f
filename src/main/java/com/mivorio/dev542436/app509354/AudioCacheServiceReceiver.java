/*
 * A broadcast receiver whose onReceive ignores every intent it is given; its radio field is not
 * assigned in this class.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheServiceReceiver extends BroadcastReceiver {
    
    Radio127542 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
