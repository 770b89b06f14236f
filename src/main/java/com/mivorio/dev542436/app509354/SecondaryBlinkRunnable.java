package com.mivorio.dev542436.app509354;

import android.view.View;

final class SecondaryBlinkRunnable implements Runnable {
   final Radio127514 radio;

   SecondaryBlinkRunnable(Radio127514 radio) {
      this.radio = radio;
   }

   /**
    * Toggling showTimeNext on each run makes the current-time view blink. Nothing happens while the
    * view is null.
    */
   public void run() {
      if (radio.timeCurrentView != null) {
         if (radio.showTimeNext) {
            radio.timeCurrentView.setVisibility(View.VISIBLE);
         } else {
            radio.timeCurrentView.setVisibility(View.INVISIBLE);
         }

         radio.showTimeNext = !radio.showTimeNext;
      }
   }
}
