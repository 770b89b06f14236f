package com.mivorio.dev542436.app509354;

// This repeatedly runs on the UI thread to update the progress bar
// while playing a file.
final class ProgressUpdateRunnable22
        implements Runnable {

    ProgressUpdateRunnable22(Radio127517 radio) {
        this.radio = radio;
    }

    final Radio127517 radio;

    @Override
    public void run() {
        // While no audio service is set, nothing is updated or rescheduled.
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int ms = radio.audioService.getPosition();

                // -1 means the position is unknown.
                if (ms != -1) {
                    // The bar and the time text both use the same millisecond position.
                    radio.seekBar.setProgress(ms);
                    Radio127517.showTime(radio, Radio127517.formatTime(ms));
                } else {
                    radio.seekBar.setProgress(ms);
                    Radio127517.showTime(radio, "0:00");
                }

                // While we're playing, schedule another progress update.
                if (radio.audioService.isPlaying()) {
                    // The runnable reposts itself once a second. When playback stops the chain
                    // ends and must be posted again.
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000);
                }
            } else {
                // This branch posts through timeCurrent, so timeCurrent must be set whenever seekBar
                // is null.
                Radio127517.hasTimeDisplay();
                // Without a progress bar, only the elapsed time text is updated.
                int ms = radio.audioService.getPosition();

                if (ms != -1) {
                    Radio127517.showTime(radio, Radio127517.formatTime(ms));
                } else {
                    Radio127517.showTime(radio, "0:00");
                }

                // While we're playing, schedule another progress update.
                if (radio.audioService.isPlaying()) {
                    radio.timeCurrent.postDelayed(radio.progressUpdater, 1000);
                }
            }
        }
    }
}
