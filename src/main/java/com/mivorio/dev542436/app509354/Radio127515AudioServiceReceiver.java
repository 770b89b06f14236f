/*
 * Turns audio service broadcasts into updates on a Radio127515 screen, mostly through static
 * Radio127515 helpers that take the activity as an argument. parseState reads state names
 * defensively. Each state then picks the button set, the time blink, the seek bar and the title,
 * and the list is redrawn afterwards. Position changes set the seek bar and the formatted time,
 * and now-playing text and error messages become the title.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Applies audio service broadcasts to the activity, but only while the service holds this
 * activity's playlist. Broadcasts about other playlists are dropped.
 */
public class Radio127515AudioServiceReceiver extends BroadcastReceiver {
	final Radio127515 radio;

	/**
	 * The activity must be non-null, because every broadcast starts with a call on it.
	 */
	public Radio127515AudioServiceReceiver(Radio127515 argRadio) {
		radio = argRadio;
	}

	/**
	 * A null or unknown state name gives null, and onReceive then ignores the broadcast.
	 */
	private static PlaybackState parseState(String stateName) {
		if (stateName == null) {
			return null;
		}
		try {
			// valueOf needs the exact constant name, so "Paused" parses but "paused" reaches the
			// catch and gives null.
			return PlaybackState.valueOf(stateName);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (radio.isServicePlayingPlaylist()) {
			if ("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.STATE");
				intent.getIntExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 0);
				PlaybackState state = parseState(stateName);
				// Returning here also skips the list redraw, so an unreadable state changes
				// nothing on screen.
				if (state == null) {
					return;
				}
				switch (state) {
					// Preparing already shows the pause button and resets the time, before any
					// sound starts.
					case Preparing:
						if (radio.audioService != null) {
							radio.setTrackTitle(radio.audioService.getNowPlayingText());
						}
						Radio127515.showPlayingButtons(radio, true);
						Radio127515.stopProgressBlink(radio);
						if (radio.seekBar != null) {
							radio.seekBar.setProgress(0);
						}
						Radio127515.showTimeText(radio, "0:00");
						break;
					case Stopped:
						// Unlike Preparing, stopping does not reload the title from the service.
						Radio127515.resetSeekBar(radio);
						Radio127515.showPlayingButtons(radio, false);
						Radio127515.stopProgressBlink(radio);
						// Stopping blanks the title unless it already shows the no_track
						// placeholder.
						if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
							radio.setTrackTitle("");
						}
						break;
					case Playing:
						Radio127515.isSeekBarEnabled();
						Radio127515.isLiveRadio();
						// Playing does not zero the seek bar or clock, so a resumed track keeps
						// its shown position.
						radio.updateProgress();
						Radio127515.showPlayingButtons(radio, true);
						Radio127515.stopProgressBlink(radio);
						break;
					case Paused:
						// Paused is the only state that starts the blink; Preparing, Stopped and
						// Playing all stop it.
						Radio127515.showPlayingButtons(radio, false);
						Radio127515.startProgressBlink(radio);
						break;
					default:
						break;
				}
				// The list is redrawn after every recognised state change.
				BaseAdapter listAdapter = (BaseAdapter)radio.getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED".equals(action)) {
				// The seek bar is looked up once and cached on the activity, so later position
				// broadcasts skip the lookup.
				if (radio.seekBar == null) {
					radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
				}
				// Without a seek bar, only the time text is updated.
				if (radio.seekBar != null) {
					int pos = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
					// The same raw position drives both the seek bar and the formatted time.
					radio.seekBar.setProgress(pos);
					Radio127515.showTimeText(radio, Radio127515.formatTime(pos));
				} else {
					Radio127515.isLiveRadio();
					int pos = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
					Radio127515.showTimeText(radio, Radio127515.formatTime(pos));
				}
			} else if ("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				Radio127515.showsNowPlayingText();
				String nowPlaying = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.NOW_PLAYING_TEXT");
				// Empty text shows the no_track placeholder. While the service is stopped,
				// non-empty text is replaced by an empty title unless the title shows the
				// placeholder.
				if (nowPlaying == null || nowPlaying.length() == 0) {
					nowPlaying = radio.getString(R.string.no_track);
				} else if (radio.audioService != null && radio.audioService.getState() == PlaybackState.Stopped && radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
					// Example: with the service stopped and the title showing a track name, new
					// text "News" gives an empty title. With the title on no_track, "News" is
					// shown.
					nowPlaying = "";
				}
				radio.setTrackTitle(nowPlaying);
			} else if ("com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED".equals(action)) {
				// no-op
			} else if ("com.mivorio.dev542436.app509354.broadcast.ERROR".equals(action)) {
				String msg = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.ERROR_MESSAGE");
				// A missing message leaves the title unchanged.
				if (msg != null) {
					radio.setTrackTitle(msg);
				}
			}
		}
	}
}
