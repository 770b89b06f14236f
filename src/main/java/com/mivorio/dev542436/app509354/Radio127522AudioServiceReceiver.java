/*
 * Keeps a Radio127522 activity's player controls in step with audio service broadcasts, writing
 * directly to its audioService, seekBar and statusText fields. Each action string picks one
 * branch. STATE_CHANGED switches on the named PlaybackState, POSITION_CHANGED moves the seek bar
 * and time text, and NOW_PLAYING_TEXT_CHANGED and ERROR set the track title. The only thing kept
 * between broadcasts is the seek bar cached on the activity.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

// Receives events from the audio service
public class Radio127522AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Set once by the constructor and read on every broadcast.
	 */
	final Radio127522 activity;

	public Radio127522AudioServiceReceiver(Radio127522 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();

		// Every broadcast is ignored unless the service is on this activity's playlist.
		if (activity.isPlayingPlaylist()) {
			if ("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent
						.getStringExtra("com.mivorio.dev542436.app509354.extra.STATE");
				int playerType = intent
						.getIntExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE",
								0);
				// valueOf throws on a missing or unknown state name.
				switch (PlaybackState.valueOf(state)) {
				case Preparing:
					if (activity.audioService != null) {
						// The title is taken from the service, not the intent, so without a
						// service reference the previous title stays.
						activity.setTrackTitle(activity.audioService.getTrackTitle());
					}
					// setPlayPauseVisibility gets true for Preparing and Playing, and false for
					// Paused and Stopped.
					activity.setPlayPauseVisibility(true);
					activity.stopProgressIndicator();
					// Preparing resets the bar only if it has already been found; this branch does
					// not look it up.
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					// The time text is reset to 0:00 whether or not the seek bar exists.
					activity.setTimeText("0:00");
					break;
				case Playing: {
					activity.updatePlaybackUi();
					activity.setPlayPauseVisibility(true);
					activity.stopProgressIndicator();
					break;
				}
				case Paused:
					activity.setPlayPauseVisibility(false);
					// Only Paused starts the progress indicator; Preparing, Playing and Stopped
					// stop it.
					activity.startProgressIndicator();
					break;
				case Stopped:
					activity.resetProgress();
					activity.setPlayPauseVisibility(false);
					activity.stopProgressIndicator();
					// A status that already shows no_track is kept instead of being blanked.
					if (activity.statusText != null
							&& !activity.statusText
									.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				default:
					break;
				}
				// The rows are redrawn after every state change so per-row playback markers follow
				// the service.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED".equals(action)) {
				// The bar is looked up on first use and cached on the activity for later
				// broadcasts.
				if (activity.seekBar == null) {
					activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
				}
				if (activity.seekBar != null) {
					// SEEK_POSITION defaults to 0, so a broadcast without it moves the bar to 0
					// and shows the formatted zero time.
					int position = intent.getIntExtra(
							"com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setTimeText(TimeFormatter.format(position));
				} else {
					int position = intent.getIntExtra(
							"com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
					activity.setTimeText(TimeFormatter.format(position));
				}
			} else if ("com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String msg = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.NOW_PLAYING_TEXT");
				if (msg == null || msg.length() == 0) {
					msg = activity.getString(R.string.no_track);
				} else {
					// While stopped, a new text is blanked if a real status, not the "no track"
					// placeholder, is already showing.
					if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped) {
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							msg = "";
						}
					}
				}
				activity.setTrackTitle(msg);
			} else if ("com.mivorio.dev542436.app509354.broadcast.ERROR".equals(action)) {
				String msg = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.ERROR_MESSAGE");
				// Without an ERROR_MESSAGE extra the title stays as it was.
				if (msg != null) {
					activity.setTrackTitle(msg);
				}
			}
		}
	}
}
