/*
 * Each run copies the audio service's position into the time text, and into the seek bar when
 * there is one. It then reposts radio.progressUpdater 1000 ms later, but only while the service
 * reports playing. With no audio service the run does nothing.
 */
package com.mivorio.dev542436.app509354;

final class Radio127522ProgressTicker implements Runnable {
    final Radio127522 radio;

    Radio127522ProgressTicker(Radio127522 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (this.radio.audioService == null) {
            return;
        }
        // Without a seek bar only the text is updated, and the repost goes through
        // timeCurrentView.
        if (this.radio.seekBar == null) {
            int position = this.radio.audioService.getPosition();
            if (position != -1) {
                this.radio.setTimeText(TimeFormatter.format(position));
            } else {
                this.radio.setTimeText("0:00");
            }
            if (this.radio.audioService.isPlaying()) {
                this.radio.timeCurrentView.postDelayed(this.radio.progressUpdater, 1000L);
            }
            return;
        }
        int position2 = this.radio.audioService.getPosition();
        if (position2 != -1) {
            this.radio.seekBar.setProgress(position2);
            this.radio.setTimeText(TimeFormatter.format(position2));
        } else {
            // A position of -1 still goes to the seek bar unchanged, but the text shows 0:00
            // instead of a formatted time.
            this.radio.seekBar.setProgress(position2);
            this.radio.setTimeText("0:00");
        }
        if (this.radio.audioService.isPlaying()) {
            this.radio.seekBar.postDelayed(this.radio.progressUpdater, 1000L);
        }
    }
}
