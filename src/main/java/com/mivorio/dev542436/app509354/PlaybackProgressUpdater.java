/*
 * Updates a Radio127508 screen's seek bar and elapsed time text from the playback service's
 * position. While the service is playing, it reposts updateTimeTask one second later. With no seek
 * bar, only the text changes and the repost goes through currentTimeView. Nothing happens while
 * audioService is null.
 */
package com.mivorio.dev542436.app509354;

/**
 * Runnable that updates the playback seek bar and time display
 * while audio is playing. Reschedules the update task every second.
 */
final class PlaybackProgressUpdater implements Runnable {

    final Radio127508 radio;

    PlaybackProgressUpdater(Radio127508 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (this.radio.audioService == null) {
            return;
        }

        if (this.radio.seekBar != null) {
            int position = this.radio.audioService.getPosition();
            // A position of -1 shows "0:00" in place of a formatted value, and the seek bar still
            // receives -1.
            if (position != -1) {
                this.radio.seekBar.setProgress(position);
                this.radio.setTimeText(TimeFormatter.format(position));
            } else {
                this.radio.seekBar.setProgress(position);
                this.radio.setTimeText("0:00");
            }
            // Reposting only while playing lets the updates stop once playback pauses or ends.
            if (this.radio.audioService.isPlaying()) {
                this.radio.seekBar.postDelayed(this.radio.updateTimeTask, 1000L);
            }
        } else {
            Radio127508.showsElapsedTime();
            int position = this.radio.audioService.getPosition();
            if (position != -1) {
                this.radio.setTimeText(TimeFormatter.format(position));
            } else {
                this.radio.setTimeText("0:00");
            }
            if (this.radio.audioService.isPlaying()) {
                // currentTimeView is used here without a check, so this branch relies on it being
                // set.
                this.radio.currentTimeView.postDelayed(this.radio.updateTimeTask, 1000L);
            }
        }
    }
}
