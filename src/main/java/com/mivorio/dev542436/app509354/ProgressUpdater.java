/*
 * Copies the audio service position to the seek bar and elapsed-time text. It reposts itself every
 * 1000 ms while the service is playing, so updates stop by themselves once playback is no longer
 * playing. Without an audio service, nothing happens.
 */
package com.mivorio.dev542436.app509354;

final class ProgressUpdater implements Runnable {
   private final Radio127540 radio;

   ProgressUpdater(Radio127540 radio){
      this.radio=radio;
   }

   /**
    * @see java.lang.Runnable#run()
    */
   @Override
   public final void run(){
      if(radio.audioService!=null){
         if(radio.seekBar!=null){
            int position=radio.audioService.getPosition();
            // A position of -1 marks no position: the time text shows 0:00, while the seek bar is
            // still handed -1.
            if(position!=-1){
               radio.seekBar.setProgress(position);
               radio.setTimeText(TimeFormatter.format(position));
            } else{
               radio.seekBar.setProgress(position);
               radio.setTimeText("0:00");
            }
            if(radio.audioService.isPlaying()){
               radio.seekBar.postDelayed(radio.progressUpdater,1000);
            }
         } else{
            // With no seek bar, only the time text is updated and the time view carries the repost.
            int position=radio.audioService.getPosition();
            // Same rule as above: -1 shows 0:00 and any other value is formatted by TimeFormatter.
            if(position!=-1){
               radio.setTimeText(TimeFormatter.format(position));
            } else{
               radio.setTimeText("0:00");
            }
            if(radio.audioService.isPlaying()){
               radio.timeCurrentView.postDelayed(radio.progressUpdater,1000);
            }
         }
      }
   }
}
