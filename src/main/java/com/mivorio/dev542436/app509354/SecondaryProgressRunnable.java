/*
 * Shows the AudioService position on the seek bar and in the time text. While playing, it reposts
 * positionUpdater after 1000 ms, on the seek bar or on timeCurrentView when there is no seek bar.
 * Once playback stops no repost is made, ending the cycle.
 */
package com.mivorio.dev542436.app509354;

final class SecondaryProgressRunnable implements Runnable {
   final Radio127514 radio;

   SecondaryProgressRunnable(Radio127514 radio) {
      this.radio = radio;
   }

   public void run() {
      if (radio.audioService != null) {
         if (radio.seekBar != null) {
            int position = radio.audioService.getPosition();

            if (position != -1) {
               radio.seekBar.setProgress(position);
               radio.setTimeText(TimeFormatter.format(position));
            } else {
               // A -1 position still goes to the seek bar, while the text shows 0:00.
               radio.seekBar.setProgress(position);
               radio.setTimeText("0:00");
            }

            if (radio.audioService.isPlaying()) {
               radio.seekBar.postDelayed(radio.positionUpdater, 1000);
            }
         } else {
            int position = radio.audioService.getPosition();

            if (position != -1) {
               radio.setTimeText(TimeFormatter.format(position));
            } else {
               radio.setTimeText("0:00");
            }

            if (radio.audioService.isPlaying()) {
               radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000);
            }
         }
      }
   }
}
