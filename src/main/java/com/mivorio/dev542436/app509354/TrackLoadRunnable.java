package com.mivorio.dev542436.app509354;

/**
 * Shows dialog 2 with the resolved track for an item, then refreshes that item's cache state.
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
      radio.showTrackInfo(item,track);
      radio.bindTrackInfo();
      radio.showingTrackInfo=true;
      radio.showDialog(2);
      radio.updateCacheState(item.getId());
   }
}
