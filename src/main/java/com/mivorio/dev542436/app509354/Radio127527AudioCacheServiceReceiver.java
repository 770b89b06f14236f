/*
 * Gives the Radio127527 screen a receiver for audio cache broadcasts; since no intent is read,
 * nothing on the screen depends on what arrives.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives cache broadcasts for this screen; onReceive ignores every intent.
 */
public class Radio127527AudioCacheServiceReceiver  extends  BroadcastReceiver
{
	Radio127527  radio;
	@Override
	public void  onReceive(Context  context, Intent  intent)
	{
		// Cache events need no handling on this screen.
	}
}
