/*
 * Turns audio service broadcasts into changes on a Radio127521 activity, reading and writing its
 * audioService, seekBar and statusText fields directly and calling its display helpers. The action
 * string picks one branch. STATE_CHANGED switches on the PlaybackState named in the STATE extra,
 * POSITION_CHANGED moves the seek bar and time text, and NOW_PLAYING_TEXT_CHANGED and ERROR set
 * the track title. The receiver keeps no state beyond the activity reference, so every decision
 * reads the activity's fields as they are at that moment.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Mirrors audio service broadcasts onto the activity's title, time, seek bar, buttons and list.
 */
public class Radio127521AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Fixed by the constructor; every update in onReceive goes through this reference.
	 */
	final Radio127521 activity;

	public Radio127521AudioServiceReceiver(Radio127521 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// Every broadcast is ignored unless the service is playing this activity's playlist.
		if (activity.isPlayingThisPlaylist()) {
		if ("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED".equals(action)) {
			String stateName = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.STATE");
			intent.getIntExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 0);

			// valueOf throws on a null or unknown name, so STATE must be a PlaybackState constant
			// name.
			switch (PlaybackState.valueOf(stateName)) {
			case Preparing:
				if (activity.audioService != null) {
					// The title comes from the service rather than the intent, so it is refreshed
					// only when the activity already holds a service reference.
					activity.setTrackTitle(activity.audioService.getNowPlayingText());
				}

				// updatePlayPauseButtons gets true for Preparing and Playing, and false for Paused
				// and Stopped.
				activity.updatePlayPauseButtons(true);
				activity.stopTimeBlink();

				// This branch does not call findViewById, so a seek bar that has not been looked
				// up yet just skips the reset; the time text is reset either way.
				if (activity.seekBar != null) {
					activity.seekBar.setProgress(0);
				}

				activity.setTimeText("0:00");
				break;

			case Stopped:
				activity.resetProgress();
				activity.updatePlayPauseButtons(false);
				activity.stopTimeBlink();

				// The status is compared with the localized no_track string; when it already shows
				// that string it is left in place instead of being blanked.
				if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
					activity.setTrackTitle("");
				}

				break;

			case Playing:
				activity.updateNowPlaying();
				activity.updatePlayPauseButtons(true);
				activity.stopTimeBlink();
				break;

			// Paused starts the time blink; Preparing, Stopped and Playing stop it.
			case Paused:
				activity.updatePlayPauseButtons(false);
				activity.startTimeBlink();
				break;

			default:
				break;
			}

			// The list is redrawn after every state change so its rows reflect the new state.
			BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();

			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			} else if ("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlaying = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.NOW_PLAYING_TEXT");

				// Empty text shows R.string.no_track. While stopped, any other text is blanked
				// unless the status already reads no_track.
				if (nowPlaying == null || nowPlaying.length() == 0) {
					nowPlaying = activity.getString(R.string.no_track);
				} else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped) {
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						nowPlaying = "";
					}
				}

				activity.setTrackTitle(nowPlaying);
			} else if ("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED".equals(action)) {
				// The bar is looked up on first use and cached on the activity, so later position
				// broadcasts reuse it.
				if (activity.seekBar == null) {
					activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
				}
				if (activity.seekBar != null) {
					// SEEK_POSITION defaults to 0. The same raw value goes to setProgress and,
					// through TimeFormatter.format, to the time text, so the bar and the text show
					// one position.
					int seekPosition = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setTimeText(TimeFormatter.format(seekPosition));
				} else {
					int seekPosition = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
					activity.setTimeText(TimeFormatter.format(seekPosition));
				}
			} else if ("com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED".equals(action)) {
				// Track changes need no handling here
			} else if ("com.mivorio.dev542436.app509354.broadcast.ERROR".equals(action)) {
				// A broadcast without ERROR_MESSAGE leaves the title unchanged.
				String errorMessage = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.ERROR_MESSAGE");

				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
	}
	}
}
