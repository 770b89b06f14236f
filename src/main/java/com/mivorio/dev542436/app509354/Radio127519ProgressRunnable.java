/*
 * Shows the current playback time from the service position, moving the seek bar too when there is
 * one. While playing, it reposts timeUpdater after 1000 ms, so the loop stops once playback stops.
 */
package com.mivorio.dev542436.app509354;

final class Radio127519ProgressRunnable implements Runnable {
    final Radio127519 radio;

    Radio127519ProgressRunnable(Radio127519 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int progress = radio.audioService.getPosition();

                // A position of -1 is shown as 0:00 rather than formatted.
                if (progress != -1) {
                    radio.seekBar.setProgress(progress);
                    String x = TimeFormatter.format(progress);
                    radio.setTimeText(x);
                } else {
                    radio.seekBar.setProgress(progress);
                    String x = "0:00";
                    radio.setTimeText(x);
                }

                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.timeUpdater, 1000);
                }
            } else {
                int progress = radio.audioService.getPosition();

                if (progress != -1) {
                    String x = TimeFormatter.format(progress);
                    radio.setTimeText(x);
                } else {
                    String x = "0:00";
                    radio.setTimeText(x);
                }

                // Without a seek bar, the repost goes through timeCurrent, which therefore has to
                // be non-null while playing.
                if (radio.audioService.isPlaying()) {
                    radio.timeCurrent.postDelayed(radio.timeUpdater, 1000);
                }
            }
        }
    }
}
