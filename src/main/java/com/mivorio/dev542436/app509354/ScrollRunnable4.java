/*
 * Scrolls the given ScrollView to the activity's saved trackInfoScrollY, with the horizontal
 * offset fixed at 0.
 */
package com.mivorio.dev542436.app509354;

import android.widget.ScrollView;

final class ScrollRunnable4 implements Runnable {
   final Radio127513 radio;
   final ScrollView view;

   ScrollRunnable4(Radio127513 radio, ScrollView view) {
      this.radio = radio;
      this.view = view;
   }

   public void run() {
      view.scrollTo(0, radio.trackInfoScrollY);
   }
}
