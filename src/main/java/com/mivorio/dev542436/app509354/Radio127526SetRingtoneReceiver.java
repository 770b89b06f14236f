/*
 * Receives the set-ringtone service's result broadcasts for the Radio127526 activity. onReceive
 * reads the action and tests it against RINGTONE_SET and ERROR, yet no branch writes to the
 * activity. A ringtone result therefore leaves the screen exactly as it was.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

//
// Receiver of broadcasts from the set ringtone service.
//
public class Radio127526SetRingtoneReceiver extends BroadcastReceiver {
	/**
	 * Both RINGTONE_SET and ERROR broadcasts are received, but neither changes the activity or
	 * shows a message.
	 */
	final Radio127526	radio;

	public Radio127526SetRingtoneReceiver(Radio127526 radio) {
		this.radio = radio;
	}

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();

      if (!"com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET".equals(action)) {
          "com.mivorio.dev542436.app509354.SetRingtoneService.ERROR".equals(action);
      }
    }
}
