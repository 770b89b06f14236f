/*
 * Shows the current playback position once, then, while the service is playing, posts
 * radio.timeUpdater again one second later. It posts on the seek bar when there is one, and on the
 * time text view otherwise. A position of -1 displays as 0:00.
 */
package com.mivorio.dev542436.app509354;

final class Radio127506ProgressUpdater implements Runnable {
    final Radio127506 radio;
    Radio127506ProgressUpdater(Radio127506 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public final void run() {
            // Without an audio service, nothing is shown and nothing is rescheduled.
            if (radio.audioService != null) {
                final int position;
                if (radio.seekBar != null) {
                    position = radio.audioService.getPosition();
                    if (position != -1) {
                        radio.seekBar.setProgress(position);
                        radio.setTimeText(TimeFormatter.format(position));
                    } else {
                        // The -1 position still goes to setProgress, while the text shows 0:00.
                        radio.seekBar.setProgress(position);
                        radio.setTimeText("0:00");
                    }
                    if (radio.audioService.isPlaying()) {
                        // Once the service stops playing, this runnable posts nothing more, so
                        // updates stop until timeUpdater is posted again.
                        radio.seekBar.postDelayed(radio.timeUpdater, 1000L);
                    }
                } else {
                    position = radio.audioService.getPosition();
                    if (position != -1) {
                        radio.setTimeText(TimeFormatter.format(position));
                    } else {
                        radio.setTimeText("0:00");
                    }
                    if (radio.audioService.isPlaying()) {
                        radio.timeCurrentText.postDelayed(radio.timeUpdater, 1000L);
                    }
                }
            }
    }
}
