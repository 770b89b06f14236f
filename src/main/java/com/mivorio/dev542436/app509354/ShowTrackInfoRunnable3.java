/*
 * Shows dialog 2 with only the item's title and description after removing dialog 3 and clearing
 * pendingItem and currentTask.
 */
package com.mivorio.dev542436.app509354;

final class ShowTrackInfoRunnable3 implements Runnable {
   final Radio127513 radio;
   final AudioItem item;

   ShowTrackInfoRunnable3(Radio127513 radio, AudioItem item) {
      this.radio = radio;
      this.item = item;
   }

   public void run() {
      radio.removeDialog(3);
      radio.pendingItem = null;
      radio.currentTask = null;
      radio.trackInfoTitle = item.getTitle();
      // Artist, album, year and Shoutcast are blanked so no values from an earlier track stay
      // visible.
      radio.trackInfoArtist = "";
      radio.trackInfoAlbum = "";
      radio.trackInfoYear = "";
      radio.trackInfoShoutcast = "";
      radio.trackInfoDescription = item.getDescription();
      radio.trackInfoScrollY = 0;
      radio.showingTrackInfo = true;
      radio.showDialog(2);
   }
}
