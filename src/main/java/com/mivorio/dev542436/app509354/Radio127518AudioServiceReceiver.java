/*
 * Applies audio service broadcasts to a Radio127518 activity. After the gate, the action picks one
 * branch. STATE_CHANGED updates buttons, clock blinking, seek bar and title, then redraws the
 * list. POSITION_CHANGED moves the seek bar and the time text. NOW_PLAYING_TEXT_CHANGED and ERROR
 * rewrite the title, and TRACK_CHANGED falls through with no effect. The shared state lives on the
 * activity (audioService, seekBar, statusText), which this receiver reads and, for seekBar, also
 * fills in.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Mirrors AudioService broadcasts in the activity. Every broadcast is ignored unless the service
 * holds this activity's playlist.
 */
public class Radio127518AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Set once in the constructor. Every branch reads or writes this activity's fields and views.
     */
    final Radio127518 activity;

    public Radio127518AudioServiceReceiver(Radio127518 activity1) {
        super();
        activity = activity1;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (activity.isPlaylistPlaying()) {
            if ("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.STATE");
                intent.getIntExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 0);
                // valueOf throws on a null or unknown state name.
                switch (PlaybackState.valueOf(stateName)) {
                    // Reads the title from the service, not the intent, and resets the seek bar
                    // and clock to 0 and 0:00 for the new track.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        activity.stopTimeBlinking();
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        break;
                    // Resets the seek bar and gives the buttons the false state, with the clock
                    // steady.
                    case Stopped:
                        activity.resetSeekBar();
                        activity.updatePlayPauseButtons(false);
                        activity.stopTimeBlinking();
                        // On stop, any title other than the no_track placeholder is blanked.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    // Refreshes the playback display, switches the buttons to the true state and
                    // stops any blink left over from Paused.
                    case Playing:
                        activity.refreshPlaybackUi();
                        activity.updatePlayPauseButtons(true);
                        activity.stopTimeBlinking();
                        break;
                    // The only state that starts the clock blinking. Preparing, Stopped and
                    // Playing all stop it.
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        activity.startTimeBlinking();
                        break;
                    default:
                        break;
                }
                // The list is redrawn after every state change so the rows show the new state.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED".equals(action)) {
                // The seek bar is resolved lazily from R.id.seekbar and cached, so the lookup
                // repeats only while the view is absent.
                if (activity.seekBar == null) {
                    activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                }
                if (activity.seekBar != null) {
                    int pos = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(pos);
                    // TimeFormatter.format renders the same position value as text, so the bar and
                    // the clock stay in step.
                    String duration = TimeFormatter.format(pos);
                    activity.setTimeText(duration);
                } else {
                    // Without a seek bar only the time text changes. The position still defaults
                    // to 0 if the extra is absent.
                    int pos = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
                    activity.setTimeText(TimeFormatter.format(pos));
                }
            } else if ("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String trackTitle = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.NOW_PLAYING_TEXT");
                // Empty text shows no_track. While the service is stopped, a real title is
                // blanked, the same as in the Stopped case.
                if (trackTitle == null || trackTitle.length() == 0) {
                    trackTitle = activity.getString(R.string.no_track);
                } else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped
                        && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    trackTitle = "";
                }
                activity.setTrackTitle(trackTitle);
            } else if (!"com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED".equals(action)) {
                if ("com.mivorio.dev542436.app509354.broadcast.ERROR".equals(action)) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.ERROR_MESSAGE");
                    // A null error message keeps the current title.
                    if (errorMessage != null) {
                        activity.setTrackTitle(errorMessage);
                    }
                }
            }
        }
    }
}
