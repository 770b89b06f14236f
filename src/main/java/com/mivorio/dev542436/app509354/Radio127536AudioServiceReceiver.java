/*
 * Turns the audio service's broadcasts into changes on Radio127536's screen. STATE_CHANGED drives
 * the play and pause buttons, the blinking time helper, the seek bar and the title;
 * POSITION_CHANGED moves the seek bar and time text; NOW_PLAYING_TEXT_CHANGED and ERROR set the
 * title. Every path works on fields shared with the activity (seekBar, progressHelper,
 * timeCurrentView, statusText), and each one that may be null is checked before use. The seek bar
 * is looked up with findViewById when first needed and stored back into the activity.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Mirrors AudioService broadcasts into the activity's controls. It is registered in onStart and
 * unregistered in onStop. Every broadcast is ignored unless the service is playing this activity's
 * playlist.
 */
public class Radio127536AudioServiceReceiver extends BroadcastReceiver
{
	final Radio127536 activity;

	public Radio127536AudioServiceReceiver(Radio127536 activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// Broadcasts about another screen's playlist leave this screen untouched, title included.
		if (activity.isPlayingPlaylist())
		{
			if ("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED".equals(action))
			{
				String stateName = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.STATE");
				intent.getIntExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 0);
				// valueOf throws IllegalArgumentException for an unknown name and
				// NullPointerException when the extra is missing.
				PlaybackState state = PlaybackState.valueOf(stateName);
				switch (state)
				{
					case Preparing:
					{
						if (activity.audioService != null)
						{
							// Preparing takes the title straight from the service, because this
							// broadcast carries no text.
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						// Pause is shown as soon as preparing starts, and the seek bar and time
						// are reset to 0:00.
						activity.updatePlayPauseButtons(true);
						// Stopping the helper and forcing the view VISIBLE ends any blinking left
						// over from a pause, so the time is never left hidden.
						if (activity.progressHelper != null && activity.timeCurrentView != null)
						{
							activity.progressHelper.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						if (activity.seekBar != null)
						{
							activity.seekBar.setProgress(0);
						}
						activity.setTimeText("0:00");
						break;
					}
					case Playing:
					{
						activity.updatePlaybackUi();
						activity.updatePlayPauseButtons(true);
						// Playing also ends the pause blink, for the same reason as in Preparing.
						if (activity.progressHelper != null && activity.timeCurrentView != null)
						{
							activity.progressHelper.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						break;
					}
					case Paused:
					{
						activity.updatePlayPauseButtons(false);
						// Starting the helper here is what makes the time blink while paused; the
						// other states stop it.
						if (activity.progressHelper != null)
						{
							activity.progressHelper.start();
						}
						break;
					}
					case Stopped:
					{
						// Stopped looks the seek bar up if it was never stored, so the reset still
						// happens; Preparing skips the seek bar reset when it is unset.
						if (activity.seekBar == null)
						{
							activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
						}
						if (activity.seekBar != null)
						{
							activity.seekBar.setProgress(0);
						}
						activity.setTimeText("0:00");
						activity.updatePlayPauseButtons(false);
						if (activity.progressHelper != null && activity.timeCurrentView != null)
						{
							activity.progressHelper.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						// The title is cleared on stop unless it already shows the no_track
						// placeholder.
						String fullTitle = activity.statusText;
						if (fullTitle != null && !fullTitle.equals(activity.getString(R.string.no_track)))
						{
							activity.setTrackTitle("");
						}
						break;
					}
					default:
					{
						break;
					}
				}
				// Rows are redrawn after every state change so they reflect the new state.
				BaseAdapter baseAdapter = (BaseAdapter) activity.getListAdapter();
				if (baseAdapter != null)
				{
					baseAdapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED".equals(action))
			{
				// A position can arrive before the seek bar is stored; once found, the stored view
				// spares later broadcasts the lookup.
				if (activity.seekBar == null)
				{
					activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
				}
				if (activity.seekBar != null)
				{
					// A missing extra defaults to 0, which shows the same position as a reset.
					int position = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setTimeText(TimeFormatter.format(position));
				} else
				{
					// Without a seek bar only the time text follows the position.
					int totalPosition = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
					activity.setTimeText(TimeFormatter.format(totalPosition));
				}
			} else if ("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String text = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.NOW_PLAYING_TEXT");
				// Empty text shows no_track. While stopped, real text is blanked unless the status
				// already shows no_track.
				if (text == null || text.length() == 0)
				{
					text = activity.getString(R.string.no_track);
				} else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
				{
					text = "";
				}
				activity.setTrackTitle(text);
			} else if (!"com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED".equals(action)
					&& "com.mivorio.dev542436.app509354.broadcast.ERROR".equals(action))
			{
				String message = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.ERROR_MESSAGE");
				// A missing message leaves the current title in place.
				if (message != null)
				{
					activity.setTrackTitle(message);
				}
			}
		}
	} // onReceive(...)
}
