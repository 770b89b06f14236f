package com.mivorio.dev542436.app509354;

import android.view.View;

/**
 * Each run flips the time view's visibility based on showTimeNext, so repeated posts make it
 * blink.
 */
final class VisibilityToggler2 implements Runnable {
   private final Radio127541 radio;

   VisibilityToggler2(Radio127541 radio){
      this.radio=radio;
   }

   /**
    * @see java.lang.Runnable#run()
    */
   @Override
   public final void run(){
      if(radio.currentTimeView!=null){
         if(radio.showTimeNext)
            radio.currentTimeView.setVisibility(View.VISIBLE);
         else
            radio.currentTimeView.setVisibility(View.INVISIBLE);
         radio.showTimeNext=!radio.showTimeNext;
      }
   }
}
