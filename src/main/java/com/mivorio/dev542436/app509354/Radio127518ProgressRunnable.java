package com.mivorio.dev542436.app509354;

/**
 * Updates the seek bar and time text from the service. timeUpdater is posted again after 1000 ms
 * only while playing, so no further post is made once playback stops.
 */
final class Radio127518ProgressRunnable implements Runnable {
    final Radio127518 radio;

    Radio127518ProgressRunnable(Radio127518 r) {
        radio = r;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int progress = radio.audioService.getProgress();

                // A progress of -1 shows "0:00" instead of a formatted time.
                if (progress != -1) {
                    radio.seekBar.setProgress(progress);
                    String x = Radio127518.access$2800(progress);
                    Radio127518.access$6300(radio, x);
                } else {
                    radio.seekBar.setProgress(progress);
                    String x = "0:00";
                    Radio127518.access$6300(radio, x);
                }

                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.timeUpdater, 1000);
                }
            } else {
                Radio127518.access$3800();
                int progress = radio.audioService.getProgress();

                if (progress != -1) {
                    String x = Radio127518.access$2800(progress);
                    Radio127518.access$6300(radio, x);
                } else {
                    String x = "0:00";
                    Radio127518.access$6300(radio, x);
                }

                if (radio.audioService.isPlaying()) {
                    radio.currentTimeView.postDelayed(radio.timeUpdater, 1000);
                }
            }
        }
    }
}
