/*
 * Shows the audio service's playback position on the seek bar, if any, and as time text, then
 * reposts timeUpdater after 1000 ms only while playing.
 */
package com.mivorio.dev542436.app509354;

// Update the playback position and repeat every second while playing.
final class ProgressUpdateRunnable9 implements Runnable {
    final Radio127529 radio;

    ProgressUpdateRunnable9(Radio127529 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // With no audio service nothing is shown or reposted, so the loop ends.
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int act_position = radio.audioService.getPosition();
                // A position of -1 shows "0:00", and with a seek bar -1 still goes to setProgress.
                if (act_position != -1) {
                    radio.seekBar.setProgress(act_position);
                    radio.setCurrentTimeText(TimeFormatter.format(act_position));
                } else {
                    radio.seekBar.setProgress(act_position);
                    radio.setCurrentTimeText("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.timeUpdater, 1000);
                }
            } else {
                // Without a seek bar the next tick is posted on currentTimeView instead.
                int act_position = radio.audioService.getPosition();
                if (act_position != -1) {
                    radio.setCurrentTimeText(TimeFormatter.format(act_position));
                } else {
                    radio.setCurrentTimeText("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.currentTimeView.postDelayed(radio.timeUpdater, 1000);
                }
            }
        }
    }
}
