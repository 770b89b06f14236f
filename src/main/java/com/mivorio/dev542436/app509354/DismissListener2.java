/*
 * Clears showingTrackInfo when its dialog is cancelled, so the track info is recorded as no longer
 * shown.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class DismissListener2 implements DialogInterface.OnCancelListener {
   private final Radio127541 radio;

   DismissListener2(Radio127541 radio){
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
