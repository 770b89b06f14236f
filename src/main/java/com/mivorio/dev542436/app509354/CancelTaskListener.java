/*
 * On dialog cancel, a running trackInfoTask is stopped with cancel(true), which may interrupt its
 * thread. The task and its pending item are then cleared and dialog 3 is removed; with no task,
 * nothing happens.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {
   private final Radio127540 radio;

   CancelTaskListener(Radio127540 radio){
      this.radio=radio;
   }

   /**
    * @see android.content.DialogInterface.OnCancelListener#onCancel(android.content.DialogInterface)
    */
   @Override
   public final void onCancel(DialogInterface dialogInterface){
      if(radio.trackInfoTask!=null){
         radio.trackInfoTask.cancel(true);
         radio.trackInfoTask=null;
         radio.pendingTrackInfoItem=null;
         radio.removeDialog(3);
      }
   }
}
