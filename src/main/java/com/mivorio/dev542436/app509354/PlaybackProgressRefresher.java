/*
 * Updates a Radio127509 screen's seek bar and elapsed time text from the playback service's
 * position. While the service is playing, it reposts the screen's positionUpdater one second
 * later. With no seek bar, only the time text changes and the repost goes through timeCurrent.
 * Nothing happens while audioService is null.
 */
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

    @Override
    public final void run() {
        if (this.radio.audioService == null) {
            return;
        }

        if (this.radio.seekBar != null) {
            int position = this.radio.audioService.getPosition();
            // -1 from getPosition is shown as "0:00" instead of a formatted time.
            if (position != -1) {
                this.radio.seekBar.setProgress(position);
                this.radio.setTimeText(Radio127509.formatTime(position));
            } else {
                // The seek bar still receives -1 as its progress; only the text uses the
                // placeholder.
                this.radio.seekBar.setProgress(position);
                this.radio.setTimeText("0:00");
            }
            // Reposting only while playing lets the updates stop once playback pauses or ends.
            if (this.radio.audioService.isPlaying()) {
                this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000L);
            }
        } else {
            Radio127509.isTimeDisplayEnabled();
            int position = this.radio.audioService.getPosition();
            if (position != -1) {
                this.radio.setTimeText(Radio127509.formatTime(position));
            } else {
                this.radio.setTimeText("0:00");
            }
            if (this.radio.audioService.isPlaying()) {
                // timeCurrent is used here without a check, so this branch relies on it being set.
                this.radio.timeCurrent.postDelayed(this.radio.positionUpdater, 1000L);
            }
        }
    }
}
