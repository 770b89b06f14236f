/*
 * Mirrors audio-service broadcasts onto a Radio127507 screen while the service plays this
 * activity's playlist. State changes drive the play buttons, the progress timer with the
 * current-time view, the seek bar, time text and title, and then redraw the list. Position changes
 * move the seek bar and time text. Now-playing text and error messages set the title.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Passes player broadcasts to the activity that registered it in onStart.
 */
public class Radio127507AudioServiceReceiver extends BroadcastReceiver {
	final Radio127507 activity;
	
	public Radio127507AudioServiceReceiver(Radio127507 radio) {
		super();
		this.activity = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The field is copied into a local of the same name, which shadows it for the rest of the
		// method.
		Radio127507 activity = this.activity;
		final String action = intent.getAction();
		// Broadcasts are ignored unless the service plays this activity's playlist.
		if (activity.isServicePlayingPlaylist()) {
			if ("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED".equals(action)) {
				final String sourceStateName = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.STATE");
				final int playerType = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 0);
				// valueOf throws if the STATE extra is missing or is not a PlaybackState name.
				switch(PlaybackState.valueOf(sourceStateName)) {
				case Playing:
					activity.updateNowPlaying();
					activity.updatePlayButtons(true);
					// The timer is stopped and timeCurrent made visible only when both are
					// non-null. A null timer leaves the view as it was.
					if (activity.progressTimer != null && activity.timeCurrent != null) {
						activity.progressTimer.stop();
						activity.timeCurrent.setVisibility(View.VISIBLE);
					}
					break;
				// Paused starts the progress timer. Playing, Stopped and Preparing stop it and
				// keep the time visible.
				case Paused:
					activity.updatePlayButtons(false);
					// Unlike the stop cases, starting the timer needs only the timer, not
					// timeCurrent.
					if (activity.progressTimer != null) {
						activity.progressTimer.start();
					}
					break;
				case Stopped:
					// Stopped looks the seek bar up again when it is missing and caches it.
					// Preparing below uses only an existing one.
					if (activity.seekBar == null) activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
					if (activity.seekBar != null) activity.seekBar.setProgress(0);
					activity.setTimeText("0:00");
					activity.updatePlayButtons(false);
					if (activity.progressTimer != null && activity.timeCurrent != null) {
						activity.progressTimer.stop();
						activity.timeCurrent.setVisibility(View.VISIBLE);
					}
					// The title is blanked unless it already shows the no_track placeholder.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				case Preparing:
					if (activity.audioService != null) {
						// The title comes from getNowPlayingText, and whatever that returns is
						// passed straight to setTrackTitle.
						String title = activity.audioService.getNowPlayingText();
						activity.setTrackTitle(title);
					}
					activity.updatePlayButtons(true);
					if (activity.progressTimer != null && activity.timeCurrent != null) {
						activity.progressTimer.stop();
						activity.timeCurrent.setVisibility(View.VISIBLE);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeText("0:00");
					break;
				default:
					break;
				}
				// The list is redrawn after every STATE_CHANGED, including states that fall to
				// default.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) adapter.notifyDataSetChanged();
			} else if ("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED".equals(action)) {
				// seekBar is null after onStop, so it is looked up again here when missing.
				if (activity.seekBar == null) activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
				if (activity.seekBar != null) {
					// A missing SEEK_POSITION extra reads as 0.
					int position = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setTimeText(TimeFormatter.format(position));
				} else {
					int position = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
					activity.setTimeText(TimeFormatter.format(position));
				}
			} else if ("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.NOW_PLAYING_TEXT");
				// Empty text shows the no_track placeholder. While stopped, any other text blanks
				// the title unless it already shows that placeholder.
				if (text == null || text.length() == 0) {
					text = activity.getString(R.string.no_track);
				} else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped &&
						activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
					// Example: in state Stopped with statusText "Radio", text "Song" becomes "".
					// The same text with no bound service is shown as it is.
					text = "";
				}
				activity.setTrackTitle(text);
			} else if ("com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to update on a track change
			} else if ("com.mivorio.dev542436.app509354.broadcast.ERROR".equals(action)) {
				// A null message leaves the title unchanged.
				String text = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.ERROR_MESSAGE");
				if (text != null) {
					activity.setTrackTitle(text);
				}
			}
		}
	}

}
