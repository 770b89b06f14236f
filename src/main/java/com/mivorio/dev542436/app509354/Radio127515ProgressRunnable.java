/*
 * Updates the position display from the audio service. While the service is playing, it posts
 * itself again one second later, so the updates stop once playback stops.
 */
package com.mivorio.dev542436.app509354;

final class Radio127515ProgressRunnable implements Runnable {
    final Radio127515 radio;

    Radio127515ProgressRunnable(Radio127515 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if(radio.audioService != null) {
            if(radio.seekBar != null) {
                int i = radio.audioService.getPosition();
                // A position of -1 is still passed to the seek bar, but the text shows 0:00
                // instead of a formatted time.
                if(i != -1) {
                    radio.seekBar.setProgress(i);
                    Radio127515.showTimeText(radio, Radio127515.formatTime(i));
                } else {
                    radio.seekBar.setProgress(i);
                    Radio127515.showTimeText(radio, "0:00");
                }
                if(radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.progressRunnable, 1000L);
            } else {
                // With no seek bar, only the time text is updated, and the next run is posted
                // through the time view.
                Radio127515.isLiveRadio();
                int i = radio.audioService.getPosition();
                if(i != -1)
                    Radio127515.showTimeText(radio, Radio127515.formatTime(i));
                else
                    Radio127515.showTimeText(radio, "0:00");
                if(radio.audioService.isPlaying())
                    radio.currentTimeView.postDelayed(radio.progressRunnable, 1000L);
            }
        }
    }
}
