/*
 * Turns audio service broadcasts into screen updates on a Radio127514 activity by reading and
 * writing its fields directly. Each broadcast first passes the activity's isPlayingPlaylist check
 * and is then handled by its action. A state change sets the play or pause buttons, the progress
 * controller, the seek bar, the clock and the title, and then redraws the list. Position changes
 * move the seek bar and the clock, and now-playing text and error messages become the title.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Every broadcast is ignored unless the service is playing the activity's playlist.
 */
public class Radio127514AudioServiceReceiver extends BroadcastReceiver {

	private final Radio127514 activity;

	/**
	 * The activity must not be null, since onReceive calls it before looking at the intent.
	 */
	public Radio127514AudioServiceReceiver(Radio127514 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// The check runs on every broadcast. While another playlist plays, the receiver stays
		// registered but changes nothing.
		if (this.activity.isPlayingPlaylist()) {
			if ("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.STATE");
				int index = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 0);
				// valueOf throws if the STATE extra is missing or names no PlaybackState.
				PlaybackState state = PlaybackState.valueOf(stateName);
				switch (state) {
				// Preparing takes its title from the bound service rather than from the intent. It
				// already shows the pause state and zeros the seek bar and clock before audio
				// starts.
				case Preparing:
					if (this.activity.audioService != null) {
						this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
					}
					this.activity.updatePlayPauseButtons(true);
					// Stopping the controller and forcing the time view visible ends a paused
					// blink. Both must exist, or neither step runs.
					if ((this.activity.progressController != null) && (this.activity.timeCurrentView != null)) {
						this.activity.progressController.stop();
						this.activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					if (this.activity.seekBar != null) {
						this.activity.seekBar.setProgress(0);
					}
					this.activity.setTimeText("0:00");
					break;
				case Playing:
					// Playing leaves the seek bar and clock alone, so a resumed track keeps its
					// shown position.
					this.activity.refreshPlaybackUi();
					this.activity.updatePlayPauseButtons(true);
					if ((this.activity.progressController != null) && (this.activity.timeCurrentView != null)) {
						this.activity.progressController.stop();
						this.activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					break;
				case Paused:
					this.activity.updatePlayPauseButtons(false);
					// Paused is the only state that starts the progress controller; Preparing,
					// Playing and Stopped all stop it.
					if (this.activity.progressController != null) {
						this.activity.progressController.start();
					}
					break;
				case Stopped:
					// The seek bar may not have been found yet, so it is looked up here and kept
					// in the activity's field for later broadcasts.
					if (this.activity.seekBar == null) {
						this.activity.seekBar = ((SeekBar) this.activity.findViewById(R.id.seekbar));
					}
					if (this.activity.seekBar != null) {
						this.activity.seekBar.setProgress(0);
					}
					this.activity.setTimeText("0:00");
					this.activity.updatePlayPauseButtons(false);
					if ((this.activity.progressController != null) && (this.activity.timeCurrentView != null)) {
						this.activity.progressController.stop();
						this.activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					
					// The title is blanked on stop unless it already shows R.string.no_track.
					if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
						this.activity.setTrackTitle("");
					}
					break;
				default:
					break;
				}

				// This runs after every parsed state, including states with no case of their own,
				// so the rows are rebuilt after each change.
				BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED".equals(action)) {
				if (this.activity.seekBar == null) {
					this.activity.seekBar = ((SeekBar) this.activity.findViewById(R.id.seekbar));
				}
				if (this.activity.seekBar != null) {
					// SEEK_POSITION defaults to 0 when missing; the time text updates even without
					// a seek bar.
					int position = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
					this.activity.seekBar.setProgress(position);
					this.activity.setTimeText(TimeFormatter.format(position));
				} else {
					int position = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
					this.activity.setTimeText(TimeFormatter.format(position));
				}
			} else if ("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.NOW_PLAYING_TEXT");
				// Empty text shows R.string.no_track. While stopped, new text blanks the title
				// unless it shows no_track.
				if (text == null || text.length() == 0) {
					text = this.activity.getString(R.string.no_track);
				} else {
					// Example: with the service stopped and the title showing a track name, new
					// text "News" gives an empty title. With the title on no_track, "News" is
					// shown.
					if (this.activity.audioService != null && this.activity.audioService.getState() == PlaybackState.Stopped
							&& this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
						text = "";
					}
				}
				this.activity.setTrackTitle(text);
			} else if ("com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED".equals(action)) {
				
			} else if ("com.mivorio.dev542436.app509354.broadcast.ERROR".equals(action)) {
				String error = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.ERROR_MESSAGE");
				// A broadcast without a message leaves the title unchanged.
				if (error != null) {
					this.activity.setTrackTitle(error);
				}
			}
		}
	}
}
