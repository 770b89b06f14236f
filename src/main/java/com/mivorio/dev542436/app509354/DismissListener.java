/*
 * Clears showingTrackInfo when its dialog is cancelled, so the screen no longer records track info
 * as showing.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnCancelListener {
   private final Radio127540 radio;

   DismissListener(Radio127540 radio){
      this.radio=radio;
   }

   /**
    * @see android.content.DialogInterface.OnCancelListener#onCancel(android.content.DialogInterface)
    */
   @Override
   public final void onCancel(DialogInterface dialogInterface){
      radio.showingTrackInfo=false;
   }
}
