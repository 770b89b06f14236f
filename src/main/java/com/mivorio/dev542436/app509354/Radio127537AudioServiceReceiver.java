/*
 * Applies audio service broadcasts to a Radio127537 screen, mostly through static Radio127537
 * helpers that take the activity. showPlayingControls switches between play and pause, startTicker
 * and stopTicker drive the blinking time, and updateTimeText with formatTime renders positions.
 * Every STATE_CHANGED also notifies the list adapter so the rows are redrawn. POSITION_CHANGED and
 * NOW_PLAYING_TEXT_CHANGED update the seek bar, time and title. The seek bar reference is stored
 * in the activity after its first lookup.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Updates the screen from audio service broadcasts. It ignores everything unless the service is
 * playing this activity's playlist.
 */
public class Radio127537AudioServiceReceiver extends BroadcastReceiver {
	final Radio127537 activity;

	public Radio127537AudioServiceReceiver(Radio127537 radio) {
		activity = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Broadcasts about another screen's playlist leave this screen untouched, title included.
		if (activity.isPlaylistActive()) {
			if ("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED".equals(action)) {
				String stateString = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.STATE");
				intent.getIntExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 0);
				// The STATE extra must name a PlaybackState constant, or valueOf throws.
				switch (PlaybackState.valueOf(stateString)) {
					case Preparing:
						if (activity.audioService != null) {
							// set title text to current track name
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						// show pause button
						Radio127537.showPlayingControls(activity, true);
						// Preparing resets the display and stops the blinking time, so an earlier
						// pause leaves no trace.
						Radio127537.stopTicker(activity);
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}

						// set time text to 0:00
						Radio127537.updateTimeText(activity, "0:00");
						break;
					case Stopped:
						// Stopped hands the seek bar and time reset to resetProgress, where
						// Preparing does them inline.
						Radio127537.resetProgress(activity);
						// show play button
						Radio127537.showPlayingControls(activity, false);
						Radio127537.stopTicker(activity);

						// clear title if it is not "no track"
						if (activity.statusText != null
								&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
					case Playing:
						Radio127537.isSeekBarEnabled();
						Radio127537.isTimeDisplayEnabled();
						// Playing refreshes the now-playing display and, like Preparing, stops any
						// blink left over from a pause.
						activity.updateNowPlaying();

						// show pause button
						Radio127537.showPlayingControls(activity, true);
						Radio127537.stopTicker(activity);
						break;
					case Paused:
						// show play button
						Radio127537.showPlayingControls(activity, false);
						// While paused the ticker runs, so the time display blinks.
						Radio127537.startTicker(activity);
						break;
					default:
						break;
				}
				// refresh the list rows
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED"
					.equals(action)) {
				// A position can arrive before the seek bar is stored; once found, the stored view
				// spares later broadcasts the lookup.
				if (activity.seekBar == null) {
					activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
				}
				if (activity.seekBar != null) {
					// The seek position serves as both the seek bar progress and the time text.
					int progress = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(progress);
					Radio127537.updateTimeText(activity, Radio127537.formatTime(progress));
				} else {
					Radio127537.isTimeDisplayEnabled();
					// Without a seek bar only the time text follows the position; a missing extra
					// gives 0.
					int progress = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
					Radio127537.updateTimeText(activity, Radio127537.formatTime(progress));
				}
			} else if ("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				Radio127537.isNowPlayingEnabled();
				String text = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.NOW_PLAYING_TEXT");
				// Empty text becomes the no_track placeholder. While stopped, any other title is
				// blanked, matching the Stopped case above.
				if (text != null && text.length() != 0) {
					// Example: the service is Stopped and the status shows "Song A"; incoming
					// "Song B" becomes "". If the status already shows no_track, "Song B" is shown
					// as sent.
					if (activity.audioService != null
							&& activity.audioService.getState() == PlaybackState.Stopped
							&& activity.statusText != null
							&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
						text = "";
					}
				} else {
					text = activity.getString(R.string.no_track);
				}
				activity.setTrackTitle(text);
			} else if (!"com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED"
					.equals(action)
					&& "com.mivorio.dev542436.app509354.broadcast.ERROR"
							.equals(action)) {
				// An error message replaces the title; TRACK_CHANGED is not acted on here.
				String message = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.ERROR_MESSAGE");
				// A missing message leaves the current title in place.
				if (message != null) {
					activity.setTrackTitle(message);
				}
			}
		}
	}
}
