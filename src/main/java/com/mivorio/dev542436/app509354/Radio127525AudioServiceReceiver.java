/*
 * Turns AudioService broadcasts into calls on a Radio127525 activity. State changes set the
 * play/pause buttons, the time blink, the seek bar and the title. Position updates move the seek
 * bar and the elapsed text, and now-playing text and error messages go to the track title. Every
 * broadcast is dropped unless isPlayingThisPlaylist is true. The receiver keeps no state beyond
 * the activity reference and only reads intent extras.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Updates the activity from AudioService broadcasts. It is registered in onStart and unregistered
 * in onStop.
 */
public class Radio127525AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * The screen every broadcast is applied to. It is set once in the constructor and never
	 * replaced.
	 */
	final Radio127525 activity;

	public Radio127525AudioServiceReceiver(Radio127525 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Broadcasts are ignored unless the service holds this activity's playlist, so another
		// playlist's playback does not change this screen.
		if (activity.isPlayingThisPlaylist()) {
			// Each action is compared with equals on the constant string, so a null action matches
			// no branch and is ignored.
			if ("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent
						.getStringExtra("com.mivorio.dev542436.app509354.extra.STATE");
				int playerType = intent.getIntExtra(
						"com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 0);
				// The STATE extra must name a PlayerState constant; a null or unknown name throws.
				PlayerState playerState = PlayerState.valueOf(state);
				switch (playerState) {
				case Playing:
					// Playing and Preparing both pass true to updatePlayPauseButtons and call
					// stopTimeBlink. Only Paused calls startTimeBlink.
					activity.updateNowPlaying();
					activity.updatePlayPauseButtons(true);
					activity.stopTimeBlink();
					break;
				case Preparing:
					// The service reference may be null; in that case the title is left as it was
					// and only the buttons, blink and position are reset.
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService
								.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					activity.stopTimeBlink();
					// A missing seek bar is skipped, but the elapsed text is still zeroed, so a
					// new track shows 0:00 before the first POSITION_CHANGED arrives.
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.updateElapsedTime("0:00");
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					activity.startTimeBlink();
					break;
				// Stopped resets the position and clears the title, unless it already shows the
				// no_track placeholder.
				case Stopped:
					activity.resetSeekBar();
					activity.updatePlayPauseButtons(false);
					activity.stopTimeBlink();
					// A null statusText skips the title change entirely, so nothing is blanked
					// when no title was ever set.
					if (activity.statusText != null) {
						if (!activity.statusText.equals(activity
								.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
					}
					break;
				}
				// Rows are redrawn after every state change so their play indicators follow the
				// service.
				BaseAdapter adapter = (BaseAdapter) activity
						.getListAdapter();
				// The cast assumes the list adapter is a BaseAdapter. A null adapter, meaning no
				// list is bound yet, is simply skipped.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED".equals(action)) {
				// The seek bar is looked up once and cached in the activity for later ticks. If
				// the layout has none, only the elapsed-time text is updated.
				if (activity.seekBar == null) {
					activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
				}
				if (activity.seekBar != null) {
					// SEEK_POSITION defaults to 0 when absent, so a bare broadcast moves the bar
					// to the start. The same number feeds both the bar and formatTime.
					int position = intent.getIntExtra(
							"com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.updateElapsedTime(Radio127525.formatTime(position));
				} else {
					int position = intent.getIntExtra(
							"com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
					activity.updateElapsedTime(Radio127525.formatTime(position));
				}
			} else if ("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String nowPlaying = intent
						.getStringExtra("com.mivorio.dev542436.app509354.extra.NOW_PLAYING_TEXT");
				// Empty text shows the no_track placeholder. While the service is stopped, a real
				// title is replaced by blank text.
				if (nowPlaying == null || nowPlaying.length() == 0) {
					nowPlaying = activity.getString(R.string.no_track);
				} else {
					// With no service reference, any non-empty text is shown exactly as sent.
					if (activity.audioService != null
							&& activity.audioService.getState() == PlaybackState.Stopped) {
						if (activity.statusText != null
								&& !activity.statusText.equals(activity
										.getString(R.string.no_track))) {
							nowPlaying = "";
						}
					}
				}
				activity.setTrackTitle(nowPlaying);
			} else if ("com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev542436.app509354.broadcast.ERROR".equals(action)) {
				// A null message leaves the current title unchanged.
				String message = intent
						.getStringExtra("com.mivorio.dev542436.app509354.extra.ERROR_MESSAGE");
				if (message != null) {
					activity.setTrackTitle(message);
				}
			}
		}
	}
}
