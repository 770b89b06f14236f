/*
 * A click on any button of the dialog, whatever its id, clears the activity's showingTrackInfo
 * flag.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class ClickFlagListener implements DialogInterface.OnClickListener {
   final Radio127513 radio;

   ClickFlagListener(Radio127513 radio) {
      this.radio = radio;
   }

   public void onClick(DialogInterface dialog, int id) {
      radio.showingTrackInfo = false;
   }
}
