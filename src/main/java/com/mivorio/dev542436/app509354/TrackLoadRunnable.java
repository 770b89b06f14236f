/*
 * Removes dialog 3 and lets applyTrackInfo fill the track-info fields from the item and its
 * Shoutcast data. It then resets the scroll to the top and marks the info as showing before the
 * dialog opens.
 */
package com.mivorio.dev542436.app509354;

/**
 * Shows dialog 2 with the resolved track for an item.
 */
final class TrackLoadRunnable implements Runnable {
   private final Radio127541 radio;

   private final AudioItem item;

   private final ShoutcastInfo track;

   TrackLoadRunnable(Radio127541 radio,AudioItem item,ShoutcastInfo track){
      this.radio=radio;
      this.item=item;
      this.track=track;
   }

   /**
    * @see java.lang.Runnable#run()
    */
   @Override
   public final void run(){
      radio.removeDialog(3);
      radio.applyTrackInfo(item,track);
      radio.trackInfoScrollY=0;
      radio.showingTrackInfo=true;
      radio.showDialog(2);
   }
}
