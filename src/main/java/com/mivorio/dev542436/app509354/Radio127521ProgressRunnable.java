/*
 * Updates the Radio127521 position display from the audio service and reposts itself every 1000 ms
 * while playback continues. It posts through the seek bar when there is one and otherwise through
 * timeCurrentView.
 */
package com.mivorio.dev542436.app509354;

final class Radio127521ProgressRunnable implements Runnable {
    private final Radio127521 radio;

    Radio127521ProgressRunnable(Radio127521 radio) {
        this.radio = radio;
    }

    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int mSec = radio.audioService.getPosition();

                // A position of -1 is shown as "0:00", though -1 is still passed to the seek bar
                // as progress.
                if (mSec != -1) {
                    radio.seekBar.setProgress(mSec);
                    radio.setTimeText(TimeFormatter.format(mSec));
                } else {
                    radio.seekBar.setProgress(mSec);
                    radio.setTimeText("0:00");
                }

                // It reposts only while playing, so the updates stop on their own once playback
                // pauses or stops.
                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.progressRunnable, 1000);
                }
            } else {
                    // On this path timeCurrentView must be non-null, because the repost goes
                    // through it.
                    int mSec = radio.audioService.getPosition();
                    if (mSec != -1)
                        radio.setTimeText(TimeFormatter.format(mSec));
                    else
                        radio.setTimeText("0:00");

                    if (radio.audioService.isPlaying()) {
                        radio.timeCurrentView.postDelayed(radio.progressRunnable, 1000);
                    }
            }
        }
    }
}
