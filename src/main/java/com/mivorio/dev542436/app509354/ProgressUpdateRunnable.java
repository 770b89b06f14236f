/*
 * Shows the service's playback position on Radio127544's seek bar and time text. While the service
 * is playing it reposts positionUpdater one second later, so updates stop on their own once
 * playback stops.
 */
package com.mivorio.dev542436.app509354;

final class ProgressUpdateRunnable implements Runnable {
    final Radio127544 radio;

    ProgressUpdateRunnable(Radio127544 radio127544) {
        this.radio = radio127544;
    }

    @Override
    public final void run() {
        if (this.radio.audioService != null) {
            int position;
            // With a seek bar, both the bar and the text are updated and the repost goes through
            // the bar. Without one, only the text is updated and the repost goes through
            // timeCurrentView.
            if (this.radio.seekBar != null) {
                position = this.radio.audioService.getPosition();
                // A position of -1 is shown as 0:00 instead of being formatted.
                if (position != -1) {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setTimeText(TimeFormatter.format(position));
                } else {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setTimeText("0:00");
                }
                // When the service is not playing, no repost happens; another post is needed to
                // start updates again.
                if (this.radio.audioService.isPlaying()) {
                    this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000);
                    return;
                }
                return;
            }
            position = this.radio.audioService.getPosition();
            if (position != -1) {
                this.radio.setTimeText(TimeFormatter.format(position));
            } else {
                this.radio.setTimeText("0:00");
            }
            if (this.radio.audioService.isPlaying()) {
                this.radio.timeCurrentView.postDelayed(this.radio.positionUpdater, 1000);
            }
        }
    }
}
