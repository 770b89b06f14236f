/*
 * Clears showingTrackInfo on any dialog button click; which button was pressed makes no difference
 * to the result.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class ClickDismissListener2 implements DialogInterface.OnClickListener {
   private final Radio127541 radio;

   ClickDismissListener2(Radio127541 radio){
      this.radio=radio;
   }

   /**
    * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
    */
   @Override
public final void onClick(DialogInterface dialog,int which){
      radio.showingTrackInfo=false;
   }
}
