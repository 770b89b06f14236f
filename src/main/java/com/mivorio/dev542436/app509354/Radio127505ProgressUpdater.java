/*
 * Refreshes playback progress for a Radio127505 activity. It reads the service position, puts it
 * on the seek bar when there is one and into the time text. While the service is playing, it then
 * reposts the runnable held in progressUpdater after 1000 ms. Without an audio service it does
 * nothing, and the loop ends.
 */
package com.mivorio.dev542436.app509354;

final class Radio127505ProgressUpdater implements Runnable {
    final Radio127505 radio;

    Radio127505ProgressUpdater(Radio127505 activity) {
        radio = activity;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                // For a position of 5000 the bar gets 5000 and the text gets
                // TimeFormatter.format(5000). Only -1 is treated specially.
                int position = radio.audioService.getPosition();
                // A position of -1 is still passed to the seek bar, while the text falls back to
                // 0:00.
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText(TimeFormatter.format(position));
                } else {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText("0:00");
                }
                // Reschedules itself every 1000 ms only while playing, so the loop stops once
                // playback pauses or ends.
                if (radio.audioService.isPlaying()) {
                    // The posted runnable is radio.progressUpdater, so that field must refer to
                    // this updater for the loop to continue.
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000);
                }
            } else {
                // Without a seek bar the time text is still refreshed, and the loop is posted on
                // the time view instead, which must then exist.
                int position = radio.audioService.getPosition();
                if (position != -1) {
                    radio.setTimeText(TimeFormatter.format(position));
                } else {
                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000);
                }
            }
        }
    }
}
