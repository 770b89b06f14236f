package com.mivorio.dev542436.app509354;

final class PlaybackListener3 implements TrackLoadListener {
   final Radio127513 radio;
   final AudioItem item;

   PlaybackListener3(Radio127513 radio, AudioItem item) {
      this.radio = radio;
      this.item = item;
   }

   @Override
   public void onTrackLoaded(ShoutcastInfo shoutcast) {
      radio.loadTrackInfo(item, shoutcast);
   }

   @Override
   public void onError(String track, int errorCode) {
      String msg = "onError: " + errorCode + " for: " + track;

      // Only codes -3 and -1 record the track in lastBadHtml; the info is then shown without
      // stream data, as for a URL that failed before.
      switch (errorCode) {
         case AsyncLoader.ERROR_HTTP:
         case AsyncLoader.ERROR_NOT_SHOUTCAST:
            radio.lastBadHtml = track;
            break;
      }
      radio.loadTrackInfo(item, ShoutcastInfo.empty());
   }
}
