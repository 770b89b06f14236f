/*
 * Replaces dialog 3 with dialog 2 for this item. applyTrackInfo fills it from the item and
 * Shoutcast data, the scroll returns to the top, and showingTrackInfo is set before showing.
 */
package com.mivorio.dev542436.app509354;

final class SecondaryTrackStartRunnable implements Runnable {
   final Radio127514 radio;
   final AudioItem item;
   final ShoutcastInfo shoutcast;

   SecondaryTrackStartRunnable(Radio127514 radio, AudioItem item,
         ShoutcastInfo shoutcast) {
      this.radio = radio;
      this.item = item;
      this.shoutcast = shoutcast;
   }

   public void run() {
      radio.removeDialog(3);
      radio.applyTrackInfo(item, shoutcast);
      radio.trackInfoScrollY = 0;
      radio.showingTrackInfo = true;
      radio.showDialog(2);
   }
}
