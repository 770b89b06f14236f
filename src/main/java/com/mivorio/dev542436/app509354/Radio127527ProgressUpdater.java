/*
 * Shows the service's playback position on the seek bar and in the elapsed-time text, then reposts
 * progressRunnable one second later while playing, so the loop ends once playback stops. It posts
 * through the seek bar, or through the time text when there is no seek bar. Nothing happens
 * without an audio service.
 */
package com.mivorio.dev542436.app509354;

final class Radio127527ProgressUpdater implements Runnable {
    final Radio127527 activity;

    Radio127527ProgressUpdater(Radio127527 activity) {
        this.activity = activity;
    }

    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int pos = activity.audioService.getPosition();
                // A position of -1 shows "0:00" while still passing -1 to the seek bar.
                if (pos != -1) {
                    activity.seekBar.setProgress(pos);
                    activity.setTimeText(TimeFormatter.format(pos));
                } else {
                    activity.seekBar.setProgress(pos);
                    activity.setTimeText("0:00");
                }
                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.progressRunnable, 1000L);
                }
            } else {
                // Without a seek bar, only the time text is updated.
                int pos = activity.audioService.getPosition();
                if (pos != -1) {
                    activity.setTimeText(TimeFormatter.format(pos));
                } else {
                    activity.setTimeText("0:00");
                }
                if (activity.audioService.isPlaying()) {
                    activity.timeCurrentText.postDelayed(activity.progressRunnable, 1000L);
                }
            }
        }
    }
}
