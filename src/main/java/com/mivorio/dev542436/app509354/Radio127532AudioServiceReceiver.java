/*
 * Translates AudioService broadcasts into changes on Radio127532's controls. STATE_CHANGED sets
 * the play/pause buttons, progress indicator, seek bar and title according to the playback state,
 * then redraws the list. POSITION_CHANGED moves the seek bar and the time label,
 * NOW_PLAYING_TEXT_CHANGED sets the title, and ERROR shows its message as the title. Everything
 * goes through the activity's fields (audioService, seekBar, statusText) and its static helpers.
 * TRACK_CHANGED and unknown actions change nothing.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Keeps the activity's controls in step with AudioService broadcasts. It is registered in onStart
 * and unregistered in onStop.
 */
public class Radio127532AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose views and fields every branch writes. It is fixed at construction.
     */
    final Radio127532 activity;

    public Radio127532AudioServiceReceiver(Radio127532 radio127532) {
        this.activity = radio127532;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts are ignored unless the service is playing this activity's playlist, so
        // another playlist's playback leaves this screen untouched.
        if (!this.activity.isPlayingThisPlaylist()) {
            return;
        }
        if ("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED".equals(action)) {
            String state = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.STATE");
            // PLAYER_TYPE is read, but its value is discarded.
            intent.getIntExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 0);
            // valueOf throws if STATE is missing or is not a PlaybackState name.
            switch (PlaybackState.valueOf(state)) {
                case Preparing: {
                    if (this.activity.audioService != null) {
                        // In Preparing the title comes from the service, not from the intent, and
                        // is set only while the service is bound.
                        this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                    }
                    // true is passed for Preparing and Playing, and false for Paused and Stopped.
                    Radio127532.setPlayPauseButtons(this.activity, true);
                    Radio127532.stopProgressIndicator(this.activity);
                    if (this.activity.seekBar != null) {
                        // A preparing track starts from zero: the seek bar and the label are reset
                        // before any POSITION_CHANGED arrives.
                        this.activity.seekBar.setProgress(0);
                    }
                    Radio127532.showTimeText(this.activity, "0:00");
                    break;
                }
                case Stopped: {
                    Radio127532.resetProgress(this.activity);
                    Radio127532.setPlayPauseButtons(this.activity, false);
                    Radio127532.stopProgressIndicator(this.activity);
                    // On stop the title is cleared, unless it already shows the no_track
                    // placeholder.
                    if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                        this.activity.setTrackTitle("");
                    }
                    break;
                }
                case Playing: {
                    // The results of isSeekable and showsElapsedTime are discarded. The controls
                    // are then redrawn from the service before the buttons switch to playing.
                    Radio127532.isSeekable();
                    Radio127532.showsElapsedTime();
                    this.activity.updatePlaybackUi();
                    Radio127532.setPlayPauseButtons(this.activity, true);
                    Radio127532.stopProgressIndicator(this.activity);
                    break;
                }
                case Paused: {
                    Radio127532.setPlayPauseButtons(this.activity, false);
                    // Paused starts the progress indicator. Preparing, Playing and Stopped stop it
                    // and show the time label.
                    Radio127532.startProgressIndicator(this.activity);
                    break;
                }
                default: {
                    break;
                }
            }
            // The list is redrawn after every state change so the rows reflect the new state.
            BaseAdapter listAdapter = (BaseAdapter)this.activity.getListAdapter();
            // An activity without a list adapter skips the redraw.
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        } else if ("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED".equals(action)) {
            // Without a seek bar, only the time label is updated.
            if (this.activity.seekBar == null) {
                // The seek bar is looked up lazily and cached on the activity, so later broadcasts
                // skip findViewById. A layout without R.id.seekbar leaves it null, and the lookup
                // repeats on every position broadcast.
                this.activity.seekBar = (SeekBar)this.activity.findViewById(R.id.seekbar);
            }
            if (this.activity.seekBar != null) {
                // A missing SEEK_POSITION counts as 0. The same value drives both the bar's
                // progress and the text from formatTime.
                int seekPosition = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
                this.activity.seekBar.setProgress(seekPosition);
                Radio127532.showTimeText(this.activity, Radio127532.formatTime(seekPosition));
            } else {
                Radio127532.showsElapsedTime();
                int seekPosition = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
                Radio127532.showTimeText(this.activity, Radio127532.formatTime(seekPosition));
            }
        } else if ("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            Radio127532.showsNowPlayingText();
            String nowPlaying = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.NOW_PLAYING_TEXT");
            // For example, if the service is Stopped, the title shows a track name and the text
            // "X" arrives, the title becomes empty. The same text while Playing sets the title to
            // "X". If the title already shows no_track while Stopped, "X" replaces it.
            if (nowPlaying != null && nowPlaying.length() != 0) {
                // While stopped, new text is replaced by an empty title, unless the title shows
                // the placeholder.
                if (this.activity.audioService != null && this.activity.audioService.getState() == PlaybackState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                    nowPlaying = "";
                }
            } else {
                // Missing or empty text shows the no_track placeholder.
                nowPlaying = this.activity.getString(R.string.no_track);
            }
            this.activity.setTrackTitle(nowPlaying);
        } else if (!"com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED".equals(action) && "com.mivorio.dev542436.app509354.broadcast.ERROR".equals(action)) {
            // Only ERROR reaches here, because TRACK_CHANGED fails the first test and, like any
            // unknown action, leaves the screen unchanged.
            String errorMessage = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.ERROR_MESSAGE");
            if (errorMessage != null) {
                // A null message keeps the current title.
                this.activity.setTrackTitle(errorMessage);
            }
        }
    }
}
