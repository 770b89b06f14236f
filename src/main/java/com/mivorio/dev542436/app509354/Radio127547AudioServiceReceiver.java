/*
 * Turns playback broadcasts into calls on Radio127547, mostly through its static helpers, which
 * take the activity as their first argument. State changes update the play control, the paused
 * blink and the title, then redraw the list. Position broadcasts drive the seek bar and time text,
 * and text and error broadcasts set the title.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Mirrors AudioService broadcasts onto the activity's controls. It is registered in onStart and
 * unregistered in onStop.
 */
public class Radio127547AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Set once in the constructor and passed to each static helper.
	 */
	final Radio127547 activity;

	public Radio127547AudioServiceReceiver(Radio127547 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();

		// Every broadcast is ignored unless the service is playing this activity's playlist, so
		// playback from another screen does not change these controls.
		if (activity.isPlayingPlaylist()) {
			if ("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.STATE");
				int engineType = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 0);
				// valueOf throws if the STATE extra is missing or is not a PlaybackState name.
				PlaybackState state = PlaybackState.valueOf(stateName);
				switch (state) {
					// Stopped resets the position and shows the play control before the title
					// check, which may end the case early.
					case Stopped:
						Radio127547.resetPosition(activity);
						Radio127547.setPlaying(activity, false);
						Radio127547.stopPausedBlink(activity);

						// Stopped blanks the title only when it shows real text. A null title and
						// the no_track placeholder are left as they are.
						if (activity.statusText == null || activity.statusText.equals(activity.getString(R.string.no_track))) {
							break;
						}

						activity.setTrackTitle("");
						break;
					case Playing:
						activity.updateNowPlaying();
						Radio127547.setPlaying(activity, true);
						Radio127547.stopPausedBlink(activity);
						break;
					// Preparing zeroes the seek bar and time ahead of the first position broadcast
					// and shows the service's now-playing text.
					case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}

						Radio127547.setPlaying(activity, true);
						Radio127547.stopPausedBlink(activity);

						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}

						Radio127547.updateTime(activity, "0:00");
						break;
					// Paused is the only state that starts the blink; every other state stops it.
					case Paused:
						Radio127547.setPlaying(activity, false);
						Radio127547.startPausedBlink(activity);
						break;
					default:
						break;
				}

				// The list is redrawn after every state change so the rows show the new state.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED".equals(action)) {
				// Looked up once and cached in the activity field. Without a seek bar, only the
				// time text changes.
				if (activity.seekBar == null) {
					activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
				}
				if (activity.seekBar != null) {
					// A missing extra gives position 0, which formatTime renders for the time
					// text.
					int text = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(text);
					Radio127547.updateTime(activity, Radio127547.formatTime(text));
				} else {
					int text = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
					Radio127547.updateTime(activity, Radio127547.formatTime(text));
				}
			} else if ("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.NOW_PLAYING_TEXT");
				// Missing or empty text falls back to no_track. Otherwise, while stopped with a
				// real title showing, the text is blanked so the title cleared by the stop stays
				// cleared.
				if (text == null || text.length() == 0) {
					text = activity.getString(R.string.no_track);
				} else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
					text = "";
				}

				activity.setTrackTitle(text);
			} else if ("com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev542436.app509354.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.ERROR_MESSAGE");
				// A null message keeps the current title.
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
