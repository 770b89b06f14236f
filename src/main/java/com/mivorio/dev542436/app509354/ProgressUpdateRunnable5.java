package com.mivorio.dev542436.app509354;

// This repeatedly runs on the UI thread to update the progress bar
// while playing a file.
final class ProgressUpdateRunnable5
        implements Runnable {

    ProgressUpdateRunnable5(Radio127516 radio) {
        this.radio = radio;
    }

    final Radio127516 radio;

    @Override
    public void run() {
        // While no audio service is set, nothing is updated or rescheduled.
        if (radio.audioService != null) {
            if (radio.progressBar != null) {
                int ms = radio.audioService.getPosition();

                // -1 means the position is unknown.
                if (ms != -1) {
                    // The bar and the time text both use the same millisecond position.
                    radio.progressBar.setProgress(ms);
                    radio.setTimeText(radio.formatTime(ms));
                } else {
                    radio.progressBar.setProgress(ms);
                    radio.setTimeText("0:00");
                }

                // While we're playing, schedule another progress update.
                if (radio.audioService.isPlaying()) {
                    // The runnable reposts itself once a second. When playback stops the chain
                    // ends and must be posted again.
                    radio.progressBar.postDelayed(radio.progressUpdater, 1000);
                }
            } else {
                // This branch posts through timeView, so timeView must be set whenever progressBar
                // is null.
                radio.logStatus();
                // Without a progress bar, only the elapsed time text is updated.
                int ms = radio.audioService.getPosition();

                if (ms != -1) {
                    radio.setTimeText(radio.formatTime(ms));
                } else {
                    radio.setTimeText("0:00");
                }

                // While we're playing, schedule another progress update.
                if (radio.audioService.isPlaying()) {
                    radio.timeView.postDelayed(radio.progressUpdater, 1000);
                }
            }
        }
    }
}
