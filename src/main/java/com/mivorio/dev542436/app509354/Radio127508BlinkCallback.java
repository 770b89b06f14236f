/*
 * Runnable that toggles the paused time display; run schedules nothing itself, so whatever posts
 * it sets the blink rate.
 */
package com.mivorio.dev542436.app509354;

import android.view.View;

/**
 * Each run flips the elapsed time between visible and invisible, so it blinks while paused.
 * showTimeNext holds this run's state and is then inverted.
 */
final class Radio127508BlinkCallback implements Runnable {

   final Radio127508 radio;

   Radio127508BlinkCallback(Radio127508 radio) {
      this.radio = radio;
   }

   @Override
   public final void run() {
      // With no time view showTimeNext is left unchanged, so the next run starts from the same
      // state.
      if (radio.currentTimeView != null) {
         radio.currentTimeView.setVisibility(radio.showTimeNext ? View.VISIBLE : View.INVISIBLE);
         radio.showTimeNext = !radio.showTimeNext;
      }
   }
}
