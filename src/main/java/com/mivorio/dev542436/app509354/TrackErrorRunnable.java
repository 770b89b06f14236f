/*
 * Removes dialog 3 and shows a long toast with unable_to_get_track_info, using the activity as its
 * context.
 */
package com.mivorio.dev542436.app509354;

import android.widget.Toast;

final class TrackErrorRunnable implements Runnable {
   final Radio127513 radio;

   TrackErrorRunnable(Radio127513 radio) {
      this.radio = radio;
   }

   public void run() {
      radio.removeDialog(3);
      Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
            .show();
   }
}
