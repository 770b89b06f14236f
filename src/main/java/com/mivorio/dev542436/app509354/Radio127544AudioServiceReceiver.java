/*
 * Mirrors player service broadcasts onto Radio127544's playback controls. onReceive gates on
 * isPlayingThisPlaylist and then branches by action. STATE_CHANGED sets the buttons, progress
 * indicator, seek bar and title, then redraws the list. POSITION_CHANGED moves the bar and time,
 * and NOW_PLAYING_TEXT_CHANGED and ERROR set the title. It works directly on the activity's
 * audioService, seekBar and statusText fields, and writes seekBar back after looking it up.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Updates the activity's controls from player broadcasts. Every broadcast is ignored unless the
 * service is playing this activity's playlist, so playback of another list leaves these controls
 * alone.
 */
public class Radio127544AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The screen whose fields and helpers each branch uses; it is fixed at construction.
     */
    final Radio127544 activity;

    public Radio127544AudioServiceReceiver(Radio127544 activity) {
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Checked before any action test, so even position updates are dropped unless this
        // screen's list is playing.
        if (this.activity.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED".equals(action)) {
                String stateString = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.STATE");
                intent.getIntExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 0);
                // PlaybackState.valueOf throws on a null or unknown state string.
                switch (PlaybackState.valueOf(stateString)) {
                    case Preparing:
                    // The title comes from the service's now-playing text; with no bound service
                    // the previous title stays.
                    if (this.activity.audioService != null) {
                        this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                    }
                    // Preparing already shows the active button state, as Playing does.
                    this.activity.updatePlayPauseButtons(true);
                    this.activity.stopProgressIndicator();
                    if (this.activity.seekBar != null)
                        this.activity.seekBar.setProgress(0);
                    // Bar and time both go to zero; the literal 0:00 is written instead of
                    // TimeFormatter output.
                    this.activity.setTimeText("0:00");
                    break;
                    // Stopping blanks the title unless it already shows the no_track placeholder.
                    case Stopped:
                    this.activity.resetSeekBar();
                    this.activity.updatePlayPauseButtons(false);
                    this.activity.stopProgressIndicator();
                    if ((this.activity.statusText != null) && (!this.activity.statusText.equals(this.activity.getString(R.string.no_track))))
                        this.activity.setTrackTitle("");
                    break;
                    case Playing:
                    // Playing refreshes the title through updateNowPlaying instead of taking it
                    // from the broadcast.
                    this.activity.updateNowPlaying();
                    this.activity.updatePlayPauseButtons(true);
                    this.activity.stopProgressIndicator();
                    break;
                    case Paused:
                    this.activity.updatePlayPauseButtons(false);
                    // Paused is the only state that starts the indicator, so any later state
                    // change stops it.
                    this.activity.startProgressIndicator();
                    break;
                    default:
                    break;
                }
                // Every state change redraws the rows so the marker on the playing row follows.
                BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
                // The adapter can be null before the list is filled; the cast throws if it is not
                // a BaseAdapter.
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else if ("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED".equals(action)) {
                // The seek bar is null after onStop and looked up again here; the time text updates
                // either way.
                if (this.activity.seekBar == null)
                    this.activity.seekBar = (SeekBar) this.activity.findViewById(R.id.seekbar);
                if (this.activity.seekBar != null) {
                    // Without the extra the position reads 0, so the bar and time jump to the
                    // start.
                    int position = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(position);
                    this.activity.setTimeText(TimeFormatter.format(position));
                } else {
                    int position = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
                    this.activity.setTimeText(TimeFormatter.format(position));
                }
            } else if ("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // getStringExtra gives null when the extra is absent, which is treated as empty
                // text.
                String text = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.NOW_PLAYING_TEXT");
                // Empty text shows the no_track placeholder. Non-empty text while stopped blanks
                // the title instead, unless the title already shows the placeholder.
                if ((text == null) || (text.length() == 0)) {
                    text = this.activity.getString(R.string.no_track);
                } else if ((this.activity.audioService != null) && (this.activity.audioService.getState() == PlaybackState.Stopped) && (this.activity.statusText != null) && (!this.activity.statusText.equals(this.activity.getString(R.string.no_track)))) {
                    text = "";
                }
                this.activity.setTrackTitle(text);
            } else if (!"com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED".equals(action)) {
                // TRACK_CHANGED and unknown actions make no change; only ERROR sets the title.
                if ("com.mivorio.dev542436.app509354.broadcast.ERROR".equals(action)) {
                    String message = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.ERROR_MESSAGE");
                    // A null message keeps the current title.
                    if (message != null)
                        this.activity.setTrackTitle(message);
                }
            }
        }
    }
}
