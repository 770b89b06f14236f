/*
 * Shows the service's playback position on the seek bar and in the elapsed-time text, then reposts
 * progressUpdater one second later while playing, so the loop ends once playback stops. It posts
 * through the seek bar, or through timeCurrentView when there is no seek bar.
 */
package com.mivorio.dev542436.app509354;

final class Radio127528ProgressUpdater implements Runnable {
    final Radio127528 activity;

    Radio127528ProgressUpdater(Radio127528 activity) {
        this.activity = activity;
    }

    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int pos = activity.audioService.getPosition();
                // A position of -1 shows "0:00" while still passing -1 to the seek bar.
                if (pos != -1) {
                    activity.seekBar.setProgress(pos);
                    Radio127528.refreshTimeText(activity, Radio127528.formatTime(pos));
                } else {
                    activity.seekBar.setProgress(pos);
                    Radio127528.refreshTimeText(activity, "0:00");
                }
                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
                }
            } else {
                // Without a seek bar, only the time text is updated.
                Radio127528.showsElapsedTime();
                int pos = activity.audioService.getPosition();
                if (pos != -1) {
                    Radio127528.refreshTimeText(activity, Radio127528.formatTime(pos));
                } else {
                    Radio127528.refreshTimeText(activity, "0:00");
                }
                if (activity.audioService.isPlaying()) {
                    activity.timeCurrentView.postDelayed(activity.progressUpdater, 1000L);
                }
            }
        }
    }
}
