/*
 * Shows the AudioService position on the seek bar and in the time text. While playing, it reposts
 * timeUpdater after 1000 ms, on the seek bar or on timeText when there is no seek bar. Once
 * playback stops no repost is made, so the updates end.
 */
package com.mivorio.dev542436.app509354;

final class ProgressUpdateRunnable4 implements Runnable {
   final Radio127513 radio;

   ProgressUpdateRunnable4(Radio127513 radio) {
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
               // A -1 position is still passed to the seek bar, but the text shows 0:00.
               radio.seekBar.setProgress(position);
               radio.setTimeText("0:00");
            }

            if (radio.audioService.isPlaying()) {
               radio.seekBar.postDelayed(radio.timeUpdater, 1000);
            }
         } else {
            int position = radio.audioService.getPosition();

            if (position != -1) {
               radio.setTimeText(TimeFormatter.format(position));
            } else {
               radio.setTimeText("0:00");
            }

            if (radio.audioService.isPlaying()) {
               radio.timeText.postDelayed(radio.timeUpdater, 1000);
            }
         }
      }
   }
}
