/*
 * Swaps dialog 3 for dialog 2 showing this item: setTrackInfo fills it from the item and Shoutcast
 * data, the scroll resets to the top, and the URI goes to isNewTrack.
 */
package com.mivorio.dev542436.app509354;

final class PlayTrackRunnable2 implements Runnable {
   final Radio127513 radio;
   final AudioItem item;
   final ShoutcastInfo shoutcast;

   PlayTrackRunnable2(Radio127513 radio, AudioItem item,
         ShoutcastInfo shoutcast) {
      this.radio = radio;
      this.item = item;
      this.shoutcast = shoutcast;
   }

   public void run() {
      radio.removeDialog(3);
      radio.setTrackInfo(item, shoutcast);
      radio.trackInfoScrollY = 0;
      radio.showingTrackInfo = true;
      radio.showDialog(2);
      radio.isNewTrack(item.getUri());
   }
}
