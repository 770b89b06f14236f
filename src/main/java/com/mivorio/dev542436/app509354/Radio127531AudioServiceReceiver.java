/*
 * Routes audio service broadcasts to a Radio127531 screen, mostly through static Radio127531
 * helpers that take the activity as an argument. A state change sets the title, play/pause
 * buttons, progress timer and seek bar, and then redraws the list. Position broadcasts move the
 * seek bar and time text, and now-playing text and error broadcasts set the track title. The
 * activity's audioService, seekBar and statusText fields are used directly and null-checked first.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * The broadcast receiver responding to messages from the player.
 */
public class Radio127531AudioServiceReceiver extends BroadcastReceiver
{
	/**
	 * Final, so the receiver stays bound to the activity passed at construction.
	 */
	final Radio127531 activity;
	
	public Radio127531AudioServiceReceiver(Radio127531 parent)
	{
		super();
		activity = parent;
	}
	
	/**
	 * Every broadcast is ignored unless the service plays this activity's playlist. After any
	 * state change the list is redrawn so row markers follow.
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if (activity.isPlayingPlaylist())
		{
			// Matching from the literal side means a null action reaches no branch.
			if ("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED".equals(action))
			{
				String stateName = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.STATE");
				intent.getIntExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 0);
				// valueOf throws IllegalArgumentException for an unknown name, and
				// NullPointerException when the STATE extra is missing.
				PlaybackState newState = PlaybackState.valueOf(stateName);
				switch (newState)
				{
					case Preparing:
						if (activity.audioService != null)
						{
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						// Preparing and Playing pass true, while Stopped and Paused pass false.
						Radio127531.refreshPlayButtons(activity, true);
						Radio127531.stopProgressTimer(activity);
						if (activity.seekBar != null)
						{
							activity.seekBar.setProgress(0);
						}
						// A literal time matches the seek bar just reset to 0.
						Radio127531.showTimeText(activity, "0:00");
						break;
					case Stopped:
						Radio127531.resetPosition(activity);
						Radio127531.refreshPlayButtons(activity, false);
						Radio127531.stopProgressTimer(activity);
						// On stop the title is cleared, unless it already shows the "no track"
						// text.
						if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track)))
						{
							activity.setTrackTitle("");
						}
						break;
					case Playing:
						Radio127531.hasSeekBar();
						Radio127531.showsCurrentTime();
						activity.updateNowPlaying();
						Radio127531.refreshPlayButtons(activity, true);
						Radio127531.stopProgressTimer(activity);
						break;
					case Paused:
						Radio127531.refreshPlayButtons(activity, false);
						// Paused is the only state that starts the progress timer; the other three
						// stop it.
						Radio127531.startProgressTimer(activity);
						break;
					default:
						break;
				}
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED".equals(action))
			{
				if (activity.seekBar == null)
				{
					// A found seek bar is cached on the activity for later broadcasts; a missing
					// one is looked up again next time.
					activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
				}
				if (activity.seekBar != null)
				{
					// A missing SEEK_POSITION extra is read as 0.
					int position = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					Radio127531.showTimeText(activity, Radio127531.formatTime(position));
				}
				else
				{
					Radio127531.showsCurrentTime();
					int position = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
					// With no seek bar, only the time text moves.
					Radio127531.showTimeText(activity, Radio127531.formatTime(position));
				}
			}
			else if ("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				Radio127531.showsNowPlayingText();
				String nowPlayingText = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.NOW_PLAYING_TEXT");
				// Empty text becomes the "no track" string. While stopped, a real title is blanked
				// instead.
				if (nowPlayingText == null || nowPlayingText.length() == 0)
				{
					nowPlayingText = activity.getString(R.string.no_track);
				}
				else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped)
				{
					// Example: while Stopped, a title of 'Track A' and new text 'Track B' give an
					// empty title; a title already equal to no_track, or a null statusText, lets
					// 'Track B' through.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
					{
						nowPlayingText = "";
					}
				}
				activity.setTrackTitle(nowPlayingText);
			}
			else if (!"com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED".equals(action)
					&& "com.mivorio.dev542436.app509354.broadcast.ERROR".equals(action))
			{
				String error = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.ERROR_MESSAGE");
				// A broadcast without a message leaves the title unchanged.
				if (error != null)
				{
					activity.setTrackTitle(error);
				}
			}
		}
	}
}
