/*
 * Turns audio-service broadcasts into updates of the Radio127501 screen's title, play buttons,
 * progress indicator, seek bar, time text and list rows. onReceive branches on the intent action.
 * STATE_CHANGED switches on the PlaybackState named in the STATE extra and then redraws the list.
 * POSITION_CHANGED moves the seek bar and clock, while NOW_PLAYING_TEXT_CHANGED and ERROR rewrite
 * the title. All work goes through fields and methods of the held activity, and its audioService,
 * seekBar and statusText are null-checked before use.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Updates the player controls from service broadcasts, registered in onStart.
 */
class Radio127501AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * The screen whose views and service reference every broadcast reads and writes. It is fixed
	 * once in the constructor.
	 */
	final Radio127501 activity;
	
	public Radio127501AudioServiceReceiver(Radio127501 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// All broadcasts are ignored unless the service is playing this screen's playlist.
		if (activity.isPlayingHere()) {
			if ("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.STATE");
				intent.getIntExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 0);
				// A missing or unknown STATE extra makes valueOf throw.
				switch (PlaybackState.valueOf(state)) {
					case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getTrackTitle());
						}
						// Preparing passes true to the buttons, like Playing, and also zeroes the
						// seek bar and clock so the new track starts at 0:00.
						activity.setPlayButtons(true);
						// Paused is the only state that starts the indicator, and every other
						// handled state stops it, so any blinking left from a pause ends here.
						activity.stopProgressIndicator();
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setTimeText("0:00");
						break;
					case Stopped:
						// Stopped resets the position, passes false to the buttons and stops the
						// indicator.
						activity.resetPosition();
						activity.setPlayButtons(false);
						activity.stopProgressIndicator();
						// The title is cleared on stop unless it already shows the no_track
						// placeholder.
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
					case Playing:
						// Playing refreshes the playback display before setting the buttons and
						// stopping the indicator.
						activity.refreshPlayback();
						activity.setPlayButtons(true);
						activity.stopProgressIndicator();
						break;
					case Paused:
						activity.setPlayButtons(false);
						activity.startProgressIndicator();
						break;
					default:
						break;
				}
				// Rows are redrawn after every state change so the playing marker follows the
				// service.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED".equals(action)) {
				// The seek bar is looked up lazily and cached on the activity, so later broadcasts
				// reuse the found view.
				if (activity.seekBar == null) {
					activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
				}
				if (activity.seekBar != null) {
					// A missing SEEK_POSITION extra reads as 0. The same value drives both the
					// bar's progress and the formatted clock.
					int position = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setTimeText(TimeFormatter.format(position));
				}
				else {
					// Without a seek bar only the clock text is updated.
					int position = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
					activity.setTimeText(TimeFormatter.format(position));
				}
			}
			else if ("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.NOW_PLAYING_TEXT");
				// Empty text shows the placeholder. While stopped, real text is blanked unless the
				// placeholder is already showing.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = activity.getString(R.string.no_track);
				}
				else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped
						&& activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
					nowPlayingText = "";
				}
				activity.setTrackTitle(nowPlayingText);
			}
			else if ("com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED".equals(action)) {
				// track changes need no handling here
			}
			else if ("com.mivorio.dev542436.app509354.broadcast.ERROR".equals(action)) {
				// A missing ERROR_MESSAGE leaves the current title unchanged.
				String errorMessage = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
