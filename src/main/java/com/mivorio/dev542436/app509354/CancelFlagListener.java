/*
 * When the dialog is cancelled, clears showingTrackInfo so the activity records that track info is
 * no longer showing.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class CancelFlagListener implements DialogInterface.OnCancelListener {
   final Radio127513 radio;

   CancelFlagListener(Radio127513 radio) {
      this.radio = radio;
   }

   public void onCancel(DialogInterface dialog) {
      radio.showingTrackInfo = false;
   }
}
