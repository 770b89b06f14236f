/*
 * Turns playback broadcasts from the audio service into updates on the Radio127516 activity given
 * at construction: player buttons, the title text, the seek bar, the elapsed-time text and the
 * list rows. The receiver keeps only that reference and reads and writes the activity's fields
 * (audioService, progressBar, statusText) directly. Each action string selects one branch. State
 * changes drive the button and blink state, position changes move the seek bar and time text, and
 * now-playing and error broadcasts set the title.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio127516AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Every branch dereferences this without a null check, so the constructor must be given a
	 * non-null activity.
	 */
	final Radio127516 radio;

	public Radio127516AudioServiceReceiver(final Radio127516 radio) {
		this.radio = radio;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// The literal-first equals calls below mean a null action matches no branch and is
		// ignored.
		final String action = intent.getAction();

		// Broadcasts are ignored unless the service is playing this activity's playlist.
		if (radio.isPlayingHere()) {
			if ("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED".equals(action)) {
				final String stateName = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.STATE");
				intent.getIntExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 0);
				// valueOf throws if the extra is missing or names no PlaybackState constant.
				final PlaybackState state = PlaybackState.valueOf(stateName);
				// Handle the state change

				switch (state) {
				// A new track starts with buttons in the playing state and the bar and time reset
				// to zero. The title comes from the service only when it is bound.
				case Preparing:
					if (radio.audioService != null) {
						radio.setTrackTitle(radio.audioService.getNowPlayingText());
					}
					radio.updatePlayButtons(true);
					radio.stopTimeBlink();
					if (radio.progressBar != null) {
						radio.progressBar.setProgress(0);
					}
					radio.setTimeText("0:00");
					break;

				case Stopped:
					// resetProgress, not a direct setProgress, because the seek bar may still be
					// null here.
					radio.resetProgress();
					radio.updatePlayButtons(false);
					radio.stopTimeBlink();
					// Stopping clears the title, unless it is already the no-track placeholder.
					if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
						radio.setTrackTitle("");
					}
					break;

				case Playing:
					radio.logStatus();
					radio.updatePlayerControls();
					radio.updatePlayButtons(true);
					radio.stopTimeBlink();
					break;

				// Paused is the only state that starts the time blink. Every other handled state
				// stops it, so the blink shows exactly while paused.
				case Paused:
					radio.updatePlayButtons(false);
					radio.startTimeBlink();
					break;

				// Other constants change nothing here but still reach the list refresh below.
				default:
					break;
				}

				// The list is redrawn after every state change so row indicators follow the
				// service.
				final BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED".equals(action)) {
				// The seek bar is looked up once and cached on the activity. If the layout has
				// none, it stays null and the lookup repeats on each position broadcast.
				if (radio.progressBar == null) {
					radio.progressBar = (SeekBar) radio.findViewById(R.id.seekbar);
				}
				// The seek bar is optional. The time text is updated either way.
				if (radio.progressBar != null) {
					// The same value feeds both the seek bar and formatTime, so both use one unit.
					// A missing extra reads as 0, which resets the bar.
					final int position = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
					radio.progressBar.setProgress(position);
					radio.setTimeText(radio.formatTime(position));
				} else {
					radio.logStatus();
					final int position = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
					radio.setTimeText(radio.formatTime(position));
				}
			} else if ("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.NOW_PLAYING_TEXT");
				if (text != null && text.length() != 0) {
					// While stopped, incoming now-playing text is suppressed unless the
					// placeholder is showing. Null or empty text becomes the placeholder.
					if (radio.audioService != null && radio.audioService.getState() == PlaybackState.Stopped && radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
						text = "";
					}
				} else {
					text = radio.getString(R.string.no_track);
				}
				radio.setTrackTitle(text);
			} else if ("com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to do for track changes
			} else if ("com.mivorio.dev542436.app509354.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.ERROR_MESSAGE");
				// An error broadcast without a message leaves the title as it was.
				if (errorMessage != null) {
					radio.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
