/*
 * Updates the radio activity's player controls from the audio service's broadcasts: state changes,
 * seek position, now-playing text and errors. The activity creates it in onStart with itself as
 * the target and unregisters it in onStop. Every broadcast first passes through isPlaylistActive,
 * and state names are parsed into PlaybackState before the switch.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Receiver that the audio service uses to tell the audio activity that the audio state has changed.
 *
 */
public class Radio127538_AudioServiceReceiver extends BroadcastReceiver {

	final Radio127538 radio;
	
	public Radio127538_AudioServiceReceiver(Radio127538 radio) {
		this.radio = radio;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Broadcasts are ignored unless this activity's playlist is the one the service holds, so
		// playback of another playlist leaves this screen unchanged.
		if (radio.isPlaylistActive()) {
			if ("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.STATE");
				intent.getIntExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 0);
				// A missing or unknown state name gives null, and the broadcast is dropped.
				PlaybackState playbackState = parsePlaybackState(state);
				if (playbackState == null) {
					return;
				}
				switch (playbackState) {
				// Preparing shows the new title and the pause button, and zeroes the seek bar and
				// time.
				case Preparing:
					if (radio.audioService != null) {
						radio.setTrackTitle(radio.audioService.getNowPlayingText());
					}
					radio.updatePlayButtons(true);
					radio.stopProgressTicker();
					if (radio.seekBar != null) {
						radio.seekBar.setProgress(0);
					}
					radio.setTimeText("0:00");
					break;
				// Stopped clears the title unless it already shows the no_track text.
				case Stopped:
					radio.resetSeekBar();
					radio.updatePlayButtons(false);
					radio.stopProgressTicker();
					if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
						radio.setTrackTitle("");
					}
					break;
				case Playing:
					radio.refreshPlaybackUi();
					radio.updatePlayButtons(true);
					radio.stopProgressTicker();
					break;
				// Paused starts the ticker that blinks the elapsed time; Preparing and Playing
				// stop it.
				case Paused:
					radio.updatePlayButtons(false);
					radio.startProgressTicker();
					break;
				default:
					break;
				}
				// The list is redrawn so its rows reflect the new state.
				BaseAdapter adapter = 
					(BaseAdapter)radio.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED".equals(action)) {
				// The seek bar is looked up lazily; without one, only the time text follows the
				// position.
				if (radio.seekBar == null) {
					radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
				}
				if (radio.seekBar != null) {
					final int position = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(position);
					radio.setTimeText(TimeFormatter.format(position));
				} else {
					final int position = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
					radio.setTimeText(TimeFormatter.format(position));
				}
			} else if ("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.NOW_PLAYING_TEXT");
				// Empty or missing text is replaced by the no_track string.
				if (text == null || text.length() == 0) {
					text = radio.getString(R.string.no_track);
				} else {
					// Clear the text while stopped, unless "No track" is shown
					if ((radio.audioService != null && radio.audioService.getState() == PlaybackState.Stopped) &&
							radio.statusText != null &&
								!radio.statusText.equals(radio.getString(R.string.no_track))) {
						text = "";
					}
				}
				radio.setTrackTitle(text);
			} else if (!"com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED".equals(action)
					&& "com.mivorio.dev542436.app509354.broadcast.ERROR".equals(action)) {
				// Only the error action reaches here; TRACK_CHANGED gets no reaction.
				String msg = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.ERROR_MESSAGE");
				if (msg != null) {
					radio.setTrackTitle(msg);
				}
			}
		}
	}

	/**
	 * Returns null for null or for a name not in PlaybackState, instead of throwing.
	 */
	private static PlaybackState parsePlaybackState(String state) {
		if (state == null) {
			return null;
		}
		try {
			return PlaybackState.valueOf(state);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
	
}
