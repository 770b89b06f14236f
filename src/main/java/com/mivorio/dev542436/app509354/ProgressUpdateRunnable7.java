/*
 * Keeps Radio127525's seek bar and elapsed-time label in step with the playback service. It runs
 * once per second by reposting updateTimeRunnable while the service reports playing.
 */
package com.mivorio.dev542436.app509354;

final class ProgressUpdateRunnable7 implements Runnable {
    ProgressUpdateRunnable7(Radio127525 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        String timeText;
        if(activity.audioService != null) {
            if(activity.seekBar != null) {
                int position = activity.audioService.getPosition();
                // A position of -1 means none is available and is shown as 0:00.
                if(position != -1) {
                    activity.seekBar.setProgress(position);
                    timeText = activity.formatTime(position);
                    activity.updateElapsedTime(timeText);
                } else {
                    // The seek bar receives the raw -1 position.
                    activity.seekBar.setProgress(position);
                    timeText = "0:00";
                    activity.updateElapsedTime(timeText);
                }

                if(activity.audioService.isPlaying()) {
                    // The repost is skipped once playback stops, which ends the one-second cycle.
                    activity.seekBar.postDelayed(activity.updateTimeRunnable, 1000L);
                }
            } else {
                // With no seek bar only the label is updated, and the next tick is scheduled on
                // timeCurrentView.
                int position = activity.audioService.getPosition();
                if(position != -1) {
                    timeText = activity.formatTime(position);
                    activity.updateElapsedTime(timeText);
                } else {
                    timeText = "0:00";
                    activity.updateElapsedTime(timeText);
                }

                if(activity.audioService.isPlaying()) {
                    activity.timeCurrentView.postDelayed(activity.updateTimeRunnable, 1000L);
                }
            }
        }

    }

    final Radio127525 activity;
}
