/*
 * Keeps the Radio127504 screen in step with AudioService broadcasts, working directly on the
 * activity's fields. These are the ticker that blinks the clock, the timeCurrentView it toggles,
 * and the seekBar, statusText and audioService. STATE_CHANGED picks the button state, starts or
 * stops the ticker and resets the seek bar and clock according to the PlaybackState name, then
 * redraws the list. POSITION_CHANGED, NOW_PLAYING_TEXT_CHANGED and ERROR update only the clock,
 * bar or title. Each of these fields is null-checked before use.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Called when something on the service has changed which we need to know about.
 */
public class Radio127504AudioServiceReceiver extends BroadcastReceiver {
    /**
     * This reference is final and fixed in the constructor. The handlers change this activity's
     * fields, including assigning seekBar when it is first found.
     */
    final Radio127504 activity;


    /**
     * Holds the activity whose views and service state it updates. Registered in onStart and
     * unregistered in onStop.
     */
    public Radio127504AudioServiceReceiver(Radio127504 activity) {
        this.activity = activity;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Every broadcast is ignored unless the service is playing this screen's playlist.
        if (activity.isPlayingPlaylist()) {
            if ("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED".equals(action)) {
                String stateText = intent.getStringExtra
                        ("com.mivorio.dev542436.app509354.extra.STATE");
                int playerType = intent.getIntExtra
                        ("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 0);

                // valueOf throws if the STATE extra is missing or is not an exact PlaybackState
                // constant name.
                PlaybackState state = PlaybackState.valueOf(stateText);
                switch (state) {
                    // Preparing shows the pause button and resets the seek bar and clock to zero.
                    case Preparing:
                        // Without a bound service, the previous title stays during Preparing.
                        if (activity.audioService!=null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        // Stopping the ticker is paired with forcing timeCurrentView to VISIBLE,
                        // so the clock ends up shown whatever phase the blink was in. Both the
                        // ticker and the view must be non-null.
                        if ((activity.ticker!=null)&&(activity.timeCurrentView!=null)) {
                            activity.ticker.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar!=null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        break;

                    case Playing:
                        // Playing refreshes the now-playing display before setting the buttons to
                        // the playing form.
                        activity.refreshNowPlaying();
                        activity.updatePlayPauseButtons(true);
                        if ((activity.ticker != null) && (activity.timeCurrentView != null)) {
                            activity.ticker.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;

                    // A paused clock blinks until Preparing, Playing or Stopped stops it.
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        if (activity.ticker!=null) {
                            // Starting needs only the ticker, unlike the stop branches, which also
                            // need the time view.
                            activity.ticker.start();
                        }
                        break;

                    case Stopped:
                        // Unlike Preparing, Stopped looks up a missing seek bar before zeroing it,
                        // so the bar is reset even if no position broadcast has cached it yet.
                        if (activity.seekBar==null) {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar!=null) {
                            activity.seekBar.setProgress(0);
                        }
                        // After a stop the clock reads 0:00, matching the zeroed seek bar.
                        activity.setTimeText("0:00");
                        activity.updatePlayPauseButtons(false);
                        if ((activity.ticker!=null)&&(activity.timeCurrentView!=null)) {
                            activity.ticker.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        // The title is cleared unless it already shows the no-track text.
                        if ((activity.statusText!=null)&&(!activity.statusText.equals(activity.getString(R.string.no_track)))) {
                            activity.setTrackTitle("");
                        }
                        break;

                    default:
                        break;
                }
                // The list is redrawn after each state change so rows show the current track's
                // state.
                BaseAdapter adapter = (BaseAdapter)(activity.getListAdapter());
                if (adapter!=null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar == null) {
                    activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                }
                // The clock is updated even when the seek bar view is missing.
                if (activity.seekBar != null) {
                    // A missing SEEK_POSITION counts as 0, and the same value sets both the bar
                    // and the formatted clock.
                    int position = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setTimeText(TimeFormatter.format(position));
                } else {
                    int position = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
                    activity.setTimeText(TimeFormatter.format(position));
                }
            } else if ("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText;
                nowPlayingText = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.NOW_PLAYING_TEXT");
                // Null or empty text shows the no-track placeholder.
                if ((nowPlayingText == null) || (nowPlayingText.length() == 0)) {
                    nowPlayingText = activity.getString(R.string.no_track);
                } else {
                    if ((activity.audioService != null) && (activity.audioService.getState() == PlaybackState.Stopped) &&
                            (activity.statusText != null) && (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
                        // While stopped, the title is blanked unless it shows the no-track text.
                        nowPlayingText = "";
                    }
                }
                activity.setTrackTitle ( nowPlayingText ) ;
            } else if ("com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do when the track changes.
            } else if ("com.mivorio.dev542436.app509354.broadcast.ERROR".equals(action)) {
                // ERROR replaces the title with the message, and a null message leaves it
                // unchanged.
                String errorMessage = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    activity.setTrackTitle ( errorMessage ) ;
                }
            }
        }
    }
}
