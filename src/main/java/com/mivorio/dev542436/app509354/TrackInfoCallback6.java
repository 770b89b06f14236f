/*
 * Receives the loaded TrackInfo for one item and shows it. It removes dialog 3, clears
 * pendingItem, fills title and description from the item and artist, album and year from the info,
 * then clears currentTask and shows dialog 2.
 */
package com.mivorio.dev542436.app509354;

final class TrackInfoCallback6 implements TrackInfoCallback3 {
   final Radio127513 radio;
   final AudioItem item;

   TrackInfoCallback6(Radio127513 radio, AudioItem item) {
      this.radio = radio;
      this.item = item;
   }

   @Override
   public void onInfoLoaded(TrackInfo info) {
      radio.removeDialog(3);
      radio.pendingItem = null;
      radio.trackInfoTitle = item.getTitle();
      if (info != null) {
         radio.trackInfoArtist = info.getArtist();
         radio.trackInfoAlbum = info.getAlbum();
         radio.trackInfoYear = info.getYear();
      } else {
         radio.trackInfoArtist = "";
         radio.trackInfoAlbum = "";
         radio.trackInfoYear = "";
      }
      radio.trackInfoShoutcast = "";
      radio.trackInfoDescription = item.getDescription();
      radio.trackInfoScrollY = 0;
      radio.showingTrackInfo = true;
      radio.currentTask = null;
      radio.showDialog(2);
   }
}
