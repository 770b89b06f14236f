package com.mivorio.dev542436.app509354;

import android.view.View;

final class BlinkRunnable4 implements Runnable {
   final Radio127513 radio;

   BlinkRunnable4(Radio127513 radio) {
      this.radio = radio;
   }

   /**
    * Each run flips showTimeNext, so repeated runs make the time text blink. Nothing happens while
    * timeText is null.
    */
   public void run() {
      if (radio.timeText != null) {
         if (radio.showTimeNext) {
            radio.timeText.setVisibility(View.VISIBLE);
         } else {
            radio.timeText.setVisibility(View.INVISIBLE);
         }

         radio.showTimeNext = !radio.showTimeNext;
      }
   }
}
