/*
 * Mirrors AudioService broadcasts into the Radio127528 activity: its title, play/pause buttons,
 * seek bar, time text and list rows. onReceive first asks the activity whether the service is
 * playing this playlist, then dispatches on the intent action. Button, time text and blinking
 * changes go through static Radio127528 helpers that take the activity, while the title and
 * playback refresh are instance calls. The activity's seekBar and statusText fields are shared
 * with this receiver, which reads them and may fill seekBar in.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

//
// Receiver of broadcasts from the audio service.
//
public class Radio127528AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Updates the activity from AudioService broadcasts.
	 */
	final Radio127528 radio;

	/**
	 * The activity given here is the only one this receiver ever updates, so it must be registered
	 * with that same instance.
	 */
	public Radio127528AudioServiceReceiver(Radio127528 radio) {
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// All broadcasts are ignored unless the service is playing this activity's playlist.
		if (this.radio.isPlayingThisPlaylist()) {

			if ("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.STATE");
				intent.getIntExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 0);

				// valueOf throws if the STATE extra is missing or is not a PlaybackState name.
				switch (PlaybackState.valueOf(state)) {
					// Preparing clears visible progress before audio starts: the service's track
					// title, a seek bar at 0 and the time text "0:00".
					case Preparing:

						// With no bound service the previous title stays.
						if (this.radio.audioService != null) {
							String title = this.radio.audioService.getTrackTitle();

							this.radio.setTitleText(title);
						}

						// Passes true, as Playing does; Stopped and Paused pass false.
						Radio127528.refreshPlayPauseButtons(this.radio, true);
						Radio127528.stopTimeBlinking(this.radio);

						if (this.radio.seekBar != null) {
							this.radio.seekBar.setProgress(0);
						}

						Radio127528.refreshTimeText(this.radio, "0:00");
						break;

					// Stopped resets progress with the static helper, then sets the buttons and
					// stops any blink left from Paused.
					case Stopped:
						Radio127528.resetProgress(this.radio);
						Radio127528.refreshPlayPauseButtons(this.radio, false);
						Radio127528.stopTimeBlinking(this.radio);

						// The title is blanked only when it is not already the no_track
						// placeholder.
						if (this.radio.statusText != null && !this.radio.statusText.equals(this.radio.getString(R.string.no_track))) {
							this.radio.setTitleText("");
						}
						break;

					case Playing:
						Radio127528.hasSeekBar();
						Radio127528.showsElapsedTime();
						// Refreshes the playback display before the buttons change and before a
						// blink left from Paused stops.
						this.radio.updatePlaybackUi();
						Radio127528.refreshPlayPauseButtons(this.radio, true);
						Radio127528.stopTimeBlinking(this.radio);
						break;

					case Paused:
						Radio127528.refreshPlayPauseButtons(this.radio, false);
						// While paused the elapsed time blinks; every other state stops the
						// blinking.
						Radio127528.startTimeBlinking(this.radio);
						break;

					default:
						break;
				}

				// The list is redrawn on every state change so rows reflect the new state.
				BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();

				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED".equals(action)) {

				// The seek bar is looked up on the first position update and cached in the
				// activity's field, so later updates skip findViewById.
				if (this.radio.seekBar == null) {
					this.radio.seekBar = (SeekBar) this.radio.findViewById(R.id.seekbar);
				}
				if (this.radio.seekBar != null) {
					// A missing position counts as 0.
					int position = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);

					this.radio.seekBar.setProgress(position);
					// The seek bar and formatTime take the same int, so the bar's range and the
					// formatter must share one unit.
					Radio127528.refreshTimeText(this.radio, Radio127528.formatTime(position));
				} else {
					Radio127528.showsElapsedTime();
					int position = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);

					// With no seek bar in the layout, only the time text follows the position.
					Radio127528.refreshTimeText(this.radio, Radio127528.formatTime(position));
				}
			} else if ("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				Radio127528.showsNowPlayingText();
				// A missing extra gives null, handled the same as empty text.
				String titleText = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.NOW_PLAYING_TEXT");

				// An empty text shows the no_track placeholder. When stopped, any other title is
				// blanked instead.
				if (titleText == null || titleText.length() == 0) {
					titleText = this.radio.getString(R.string.no_track);
				} else if (this.radio.audioService != null
						&& this.radio.audioService.getState() == PlaybackState.Stopped) {

					if (this.radio.statusText != null && !this.radio.statusText.equals(this.radio.getString(R.string.no_track))) {
						titleText = "";
					}
				}

				// Example: the text is non-empty, the service is Stopped and statusText is
				// non-null and not no_track, so the title becomes "". While Playing, the broadcast
				// text is shown unchanged.
				this.radio.setTitleText(titleText);
			} else if (!"com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED".equals(action)
					&& "com.mivorio.dev542436.app509354.broadcast.ERROR".equals(action)) {
				// Only ERROR changes anything here; TRACK_CHANGED is ignored. A null message
				// leaves the title as it is.
				String msg = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.ERROR_MESSAGE");

				// A missing message leaves the current title in place.
				if (msg != null) {
					this.radio.setTitleText(msg);
				}
			}
		}
	}
}
