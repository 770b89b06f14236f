/*
 * Reads the service position, pushes it to the seek bar and to the time label through
 * showTimeText, and reschedules itself. The reschedule is posted to the seek bar's queue when that
 * view exists, and to timeCurrentText's otherwise. Once isPlaying returns false or audioService is
 * null, no further run is posted and the updates stop.
 */
package com.mivorio.dev542436.app509354;

/**
 * Shows Radio127532's playback position on its seek bar and time label, and runs again a second
 * later while the service plays.
 */
final class Radio127532PositionTicker implements Runnable {
    final Radio127532 radio;

    Radio127532PositionTicker(Radio127532 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (this.radio.audioService != null) {
            int position = this.radio.audioService.getPosition();
            // -1 is an unknown position: the seek bar takes it as it is, the label shows 0:00.
            if (this.radio.seekBar != null) {
                this.radio.seekBar.setProgress(position);
            }
            Radio127532.showTimeText(this.radio, position != -1 ? Radio127532.formatTime(position) : "0:00");
            if (this.radio.audioService.isPlaying()) {
                if (this.radio.seekBar != null) {
                    // The activity's positionTicker field is posted, not this instance, so the
                    // chain follows whatever that field holds.
                    this.radio.seekBar.postDelayed(this.radio.positionTicker, 1000L);
                } else {
                    this.radio.timeCurrentText.postDelayed(this.radio.positionTicker, 1000L);
                }
            }
        }
    }
}
