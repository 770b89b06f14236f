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

   /**
    * Dialog 3 is removed and the track fields are prepared before dialog 2 is shown, so it reads
    * the new values.
    */
   public void run() {
      radio.removeDialog(3);
      Radio127514.loadTrackInfo(radio, item, shoutcast);
      Radio127514.prepareTrackInfoDialog(radio);
      radio.showingTrackInfo = true;
      radio.showDialog(2);
      Radio127514.setTrackTitle(radio, item.getId());
   }
}
