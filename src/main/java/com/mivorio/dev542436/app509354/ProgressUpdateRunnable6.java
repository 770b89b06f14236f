/*
 * Updates Radio127524's seek bar and elapsed-time text from the playback service and reposts
 * itself every second while playback continues. The updates therefore stop on their own once the
 * service is no longer playing.
 */
package com.mivorio.dev542436.app509354;

final class ProgressUpdateRunnable6 implements Runnable {
    ProgressUpdateRunnable6(Radio127524 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        String timeText;
        if(activity.audioService != null) {
            if(activity.seekBar != null) {
                int position = activity.audioService.getPosition();
                // -1 stands for no known position; the text then shows 0:00.
                if(position != -1) {
                    activity.seekBar.setProgress(position);
                    timeText = activity.formatTime(position);
                    Radio127524.showTimeText(activity, timeText);
                } else {
                    // The seek bar is still given -1 here.
                    activity.seekBar.setProgress(position);
                    timeText = "0:00";
                    Radio127524.showTimeText(activity, timeText);
                }

                if(activity.audioService.isPlaying()) {
                    // Posted on the seek bar so the next update runs one second later; when
                    // playback is not running it is not reposted.
                    activity.seekBar.postDelayed(activity.positionUpdater, 1000L);
                }
            } else {
                // Without a seek bar only the text is updated, and the timer is posted on the time
                // view instead.
                int position = activity.audioService.getPosition();
                if(position != -1) {
                    timeText = activity.formatTime(position);
                    Radio127524.showTimeText(activity, timeText);
                } else {
                    timeText = "0:00";
                    Radio127524.showTimeText(activity, timeText);
                }

                if(activity.audioService.isPlaying()) {
                    activity.timeCurrent.postDelayed(activity.positionUpdater, 1000L);
                }
            }
        }

    }

    final Radio127524 activity;
}
