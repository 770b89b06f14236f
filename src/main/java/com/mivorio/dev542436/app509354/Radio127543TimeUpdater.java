/*
 * Polls the playback position once per run and shows it on the seek bar and time text, then posts
 * radio.timeUpdater on the time view. The loop stops once the service is not playing or the time
 * view is null, and a null service ends it at once.
 */
package com.mivorio.dev542436.app509354;

/**
 * Shows the service's playback position on Radio127543's seek bar and time text, and runs again a
 * second later while playing. A position of -1 shows 0:00.
 */
final class Radio127543TimeUpdater implements Runnable {
    final Radio127543 radio;

    Radio127543TimeUpdater(Radio127543 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            int position = radio.audioService.getPosition();
            if (radio.seekBar != null) {
                radio.seekBar.setProgress(position);
            }
            radio.setTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
            if (radio.audioService.isPlaying() && radio.timeText != null) {
                // Example: while playing, a position is shown and another run follows after 1000
                // ms; while paused, the value is shown and nothing is posted.
                radio.timeText.postDelayed(radio.timeUpdater, 1000);
            }
        }
    }
}
