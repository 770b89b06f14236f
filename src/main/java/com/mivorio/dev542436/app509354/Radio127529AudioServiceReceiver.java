/*
 * Turns audio service broadcasts into updates on a Radio127529 screen. State changes drive the
 * track title, play/pause buttons, elapsed-time display and seek bar, and then redraw the list.
 * Position broadcasts move the seek bar and time text, and now-playing text and error broadcasts
 * replace the title. The receiver reads and writes the activity's audioService, seekBar and
 * statusText fields directly, and null-checks each before use, since any of them may be unset when
 * a broadcast arrives.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Updates this screen's controls from the audio service's broadcasts; registered in onStart.
 */
public class Radio127529AudioServiceReceiver extends BroadcastReceiver {

    /**
     * Final, so one receiver instance serves exactly one activity.
     */
    final Radio127529 activity;

	public Radio127529AudioServiceReceiver(Radio127529 radio127529) {
		activity = radio127529;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Broadcasts are ignored unless the service is playing this activity's playlist.
		if (activity.isPlayingPlaylist()) {
		    // Actions are matched from the constant side, so an intent with no action falls
		    // through every branch and does nothing.
		    if ("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED".equals(action)) {
		        String state = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.STATE");
		        intent.getIntExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 0);
		        // valueOf throws on a null or unknown state name.
		        PlaybackState playbackState = PlaybackState.valueOf(state);
		        switch (playbackState) {
		        case Preparing:
		            if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }
		            // Preparing and Playing pass true to the button update, while Paused and
		            // Stopped pass false.
		            activity.updatePlayPauseButtons(true);
		            // Paused is the only state that calls blinkCurrentTime; the other three call
		            // showCurrentTime instead.
		            activity.showCurrentTime();
		            if (activity.seekBar != null) {
		                activity.seekBar.setProgress(0);
		            }
		            // Written as a literal rather than formatted, matching the seek bar just reset
		            // to 0.
		            activity.setCurrentTimeText("0:00");
		            break;
		        case Playing:
		            activity.updatePlaybackUi();
                    activity.updatePlayPauseButtons(true);
                    activity.showCurrentTime();
		            break;
		        case Paused:
	                activity.updatePlayPauseButtons(false);
                    activity.blinkCurrentTime();
	                break;
		        case Stopped:
		            activity.resetProgress();
                    activity.updatePlayPauseButtons(false);
                    activity.showCurrentTime();
                    // A stopped track clears the title, but the no_track placeholder is kept.
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                    }
                    break;
		        default:
		            break;
		        }
		        // The list is redrawn after any state change so the rows reflect the new state.
		        BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
		        if (adapter != null) {
		            adapter.notifyDataSetChanged();
		        }
		    } else if ("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED".equals(action)) {
		        String time;
		        // The seek bar is looked up here when missing; the time text updates either way.
		        if (activity.seekBar == null) {
                    // The found view is stored back on the activity, so later position broadcasts
                    // skip the lookup once it succeeds; while findViewById returns null it is
                    // retried each time.
                    activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		        }
		        if (activity.seekBar != null) {
                    // A missing SEEK_POSITION extra counts as 0, so the bar and time text go back
                    // to the start.
                    int position = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    time = TimeFormatter.format(position);
                    activity.setCurrentTimeText(time);
                } else {
                    int position = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
                    time = TimeFormatter.format(position);
                    activity.setCurrentTimeText(time);
                }
		    } else if ("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
		        String text = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.NOW_PLAYING_TEXT");
                // Empty text shows the no_track placeholder; while stopped, a real title is
                // blanked instead.
                if (text == null || text.length() == 0) {
                    text = activity.getString(R.string.no_track);
                } else if (activity.audioService != null) {
                    // Example: with the service Stopped and the title showing a track name, new
                    // text 'Song B' gives an empty title; with the title at no_track, or
                    // statusText null, 'Song B' is shown.
                    PlaybackState state = activity.audioService.getState();
                    if (state == PlaybackState.Stopped && activity.statusText != null) {
                        if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
                            text = "";
                        }
                    }
                }
		        activity.setTrackTitle(text);
		    } else if (!"com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED".equals(action)
		            && "com.mivorio.dev542436.app509354.broadcast.ERROR".equals(action)) {
		        // TRACK_CHANGED is ignored; an error message, when present, replaces the title.
		        String errorMessage = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.ERROR_MESSAGE");
                // A null ERROR_MESSAGE leaves whatever title is showing.
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
		    }
		}
	}
}
