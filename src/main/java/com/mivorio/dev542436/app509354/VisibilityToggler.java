/*
 * Each run makes timeCurrentView visible when showTimeNext is true and invisible otherwise, then
 * flips the flag, so repeated runs alternate. Without a time view, nothing changes, including the
 * flag.
 */
package com.mivorio.dev542436.app509354;

import android.view.View;

final class VisibilityToggler implements Runnable {
   private final Radio127540 radio;

   VisibilityToggler(Radio127540 radio){
      this.radio=radio;
   }

   /**
    * @see java.lang.Runnable#run()
    */
   @Override
   public final void run(){
      if(radio.timeCurrentView!=null){
         if(radio.showTimeNext){
            radio.timeCurrentView.setVisibility(View.VISIBLE);
         } else{
            radio.timeCurrentView.setVisibility(View.INVISIBLE);
         }
         radio.showTimeNext=!radio.showTimeNext;
      }
   }
}
