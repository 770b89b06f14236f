/*
 * On dialog cancel, stops a running currentTask with interruption allowed, then clears it and
 * pendingItem and removes dialog 3; with no task running it does nothing.
 */
package com.mivorio.dev542436.app509354;

import android.content.DialogInterface;

final class CancelTaskListener4 implements DialogInterface.OnCancelListener {
   final Radio127513 radio;

   CancelTaskListener4(Radio127513 radio) {
      this.radio = radio;
   }

   public void onCancel(DialogInterface dialog) {
      if (radio.currentTask != null) {
         radio.currentTask.cancel(true);
         radio.currentTask = null;
         radio.pendingItem = null;
         radio.removeDialog(3);
      }
   }
}
