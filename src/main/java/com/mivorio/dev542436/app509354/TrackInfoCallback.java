/*
 * Runs when a track-info lookup finishes: it removes dialog 3, fills the screen's track-info
 * fields and opens dialog 2. Title and description come from the item; artist, album and year come
 * from the result, or are blank when it is null. The Shoutcast field is always blank and scroll
 * starts at the top.
 */
package com.mivorio.dev542436.app509354;

final class TrackInfoCallback implements TrackInfoCallback3 {
   private final Radio127540 radio;

   private final AudioItem item;

   TrackInfoCallback(Radio127540 radio,AudioItem item){
      this.radio=radio;
      this.item=item;
   }

   /**
    * @see com.mivorio.dev542436.app509354.TrackInfoCallback3#onInfoLoaded(TrackInfo)
    */
   @Override
public final void onInfoLoaded(TrackInfo trackInfo){
      radio.removeDialog(3);
      radio.pendingTrackInfoItem=null;

      radio.trackInfoTitle=item.getTitle();
      if(trackInfo!=null){
         radio.trackInfoArtist=trackInfo.getArtist();
         radio.trackInfoAlbum=trackInfo.getAlbum();
         radio.trackInfoYear=trackInfo.getYear();
      } else{
         radio.trackInfoArtist="";
         radio.trackInfoAlbum="";
         radio.trackInfoYear="";
      }
      radio.trackInfoShoutcast="";
      radio.trackInfoDescription=item.getDescription();
      radio.trackInfoScrollY=0;
      radio.showingTrackInfo=true;
      radio.trackInfoTask=null;
      radio.showDialog(2);
   }
}
