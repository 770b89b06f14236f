package com.mivorio.dev542436.app509354;

/**
 * Runnable that updates the seek bar progress and current time display
 * every second during playback.
 */
final class PlaybackProgressRefresher implements Runnable {

    final Radio127509 radio;

    PlaybackProgressRefresher(Radio127509 radio) {
        this.radio = radio;
    }

    /**
     * Runs on the UI thread through postDelayed. It returns without rescheduling when no audio
     * service exists, which ends the loop.
     */
    @Override
    public final void run() {
        if (this.radio.audioService == null) {
            return;
        }

        if (this.radio.seekBar != null) {
            int position = this.radio.audioService.getCurrentPosition();
            // -1 from getCurrentPosition is shown as "0:00" instead of a formatted time.
            if (position != -1) {
                this.radio.seekBar.setProgress(position);
                Radio127509.setTimeText(this.radio, Radio127509.formatTime(position));
            } else {
                this.radio.seekBar.setProgress(position);
                Radio127509.setTimeText(this.radio, "0:00");
            }
            // Reposted only while playing, so a pause or stop ends the one-second loop.
            if (this.radio.audioService.isPlaying()) {
                this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000L);
            }
        } else {
            // With no seek bar, the time view is used to post the next run.
            Radio127509.logState();
            int position = this.radio.audioService.getCurrentPosition();
            if (position != -1) {
                Radio127509.setTimeText(this.radio, Radio127509.formatTime(position));
            } else {
                Radio127509.setTimeText(this.radio, "0:00");
            }
            if (this.radio.audioService.isPlaying()) {
                this.radio.timeCurrent.postDelayed(this.radio.positionUpdater, 1000L);
            }
        }
    }
}
