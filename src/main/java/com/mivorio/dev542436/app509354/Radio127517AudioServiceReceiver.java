/*
 * Turns audio service broadcasts into updates on a Radio127517 activity. State changes drive the
 * play/pause buttons, the blinking clock, the seek bar and the title. Position updates move the
 * seek bar and the time text, and text or error broadcasts replace the title. All handling passes
 * the activity's isPlayingHere check and works through the activity's fields (audioService,
 * seekBar, statusText) and static Radio127517 helpers. The receiver keeps no state beyond the
 * activity reference it is given at construction.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio127517AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * The activity whose views and service reference every broadcast updates. It is final and set
	 * once in the constructor.
	 */
	final Radio127517 radio;

	public Radio127517AudioServiceReceiver(final Radio127517 radio) {
		this.radio = radio;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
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
				// The title is read from the service, not from the intent, so it is left alone
				// while audioService is still null.
				case Preparing:
					if (radio.audioService != null) {
						radio.setTrackTitle(radio.audioService.getNowPlayingText());
					}
					Radio127517.togglePlayButtons(radio, true);
					Radio127517.stopProgressBlink(radio);
					if (radio.seekBar != null) {
						radio.seekBar.setProgress(0);
					}
					// The clock is set to the literal 0:00 rather than formatted, to match the
					// seek bar being set to 0 just above.
					Radio127517.showTime(radio, "0:00");
					break;

				case Stopped:
					Radio127517.resetSeekBar(radio);
					Radio127517.togglePlayButtons(radio, false);
					Radio127517.stopProgressBlink(radio);
					// Stopping clears the title, unless it is already the no-track placeholder.
					if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
						radio.setTrackTitle("");
					}
					break;

				// Refreshes the playback display before the buttons switch and the clock blink
				// stops.
				case Playing:
					Radio127517.hasIndicators();
					Radio127517.hasTimeDisplay();
					radio.refreshPlayback();
					Radio127517.togglePlayButtons(radio, true);
					Radio127517.stopProgressBlink(radio);
					break;

				// The buttons get false, the same as in Stopped, and this is the only state that
				// starts the clock blinking. Every other state stops it.
				case Paused:
					Radio127517.togglePlayButtons(radio, false);
					Radio127517.startProgressBlink(radio);
					break;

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
				// The seek bar is looked up lazily and cached in the activity field, so later
				// position broadcasts skip findViewById.
				if (radio.seekBar == null) {
					radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
				}
				// The seek bar is optional. The time text is updated either way.
				if (radio.seekBar != null) {
					// The SEEK_POSITION extra defaults to 0 when absent, and the same number
					// drives both the bar progress and the formatted time.
					final int position = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(position);
					Radio127517.showTime(radio, Radio127517.formatTime(position));
				} else {
					Radio127517.hasTimeDisplay();
					final int position = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
					Radio127517.showTime(radio, Radio127517.formatTime(position));
				}
			} else if ("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				Radio127517.hasTitleDisplay();
				String text = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.NOW_PLAYING_TEXT");
				// For example, the text "Song A" arriving while the service is Stopped and the
				// title shows "Song B" becomes "". If the title shows the no_track string, "Song
				// A" passes through.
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
				// A null message leaves the current title unchanged.
				String errorMessage = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					radio.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
