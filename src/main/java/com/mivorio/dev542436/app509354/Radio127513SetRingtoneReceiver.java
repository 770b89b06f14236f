/*
 * Compares the broadcast action against the two set-ringtone actions and returns in every case. It
 * never reads intent extras or the activity it holds.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the set-ringtone result and error broadcasts. Both return at once, so neither changes
 * the screen.
 */
public class Radio127513SetRingtoneReceiver extends BroadcastReceiver
{
    // Our containing instance.
    final Radio127513 radio;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // getAction may return null; calling equals on a constant string then returns false, so a
        // null action is handled like any other.
        final String action = intent.getAction();
        // Any other action also falls through without effect.
        if("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET".equals(action))
            return;
        else if("com.mivorio.dev542436.app509354.SetRingtoneService.ERROR".equals(action))
            return;
    }

    /** ******************************************************************* */
    /**                                                                     */
    /**                            Constructors                             */
    /**                                                                     */
    /** ******************************************************************* */

    public Radio127513SetRingtoneReceiver(Radio127513 radio)
    {
        // radio is stored here, but onReceive never uses it.
        super();
        this.radio = radio;
    }
}
