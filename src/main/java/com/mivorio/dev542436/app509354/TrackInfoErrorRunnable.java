/*
 * Removes dialog 3 and shows a long toast saying track info is unavailable; trackInfoTask and
 * pendingTrackInfoItem are left unchanged.
 */
package com.mivorio.dev542436.app509354;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
   private final Radio127540 radio;

   TrackInfoErrorRunnable(Radio127540 radio){
      this.radio=radio;
   }

   /**
    * @see java.lang.Runnable#run()
    */
   @Override
public final void run(){
      radio.removeDialog(3);
      Toast.makeText(radio,R.string.unable_to_get_track_info,Toast.LENGTH_LONG).show();
   }
}
