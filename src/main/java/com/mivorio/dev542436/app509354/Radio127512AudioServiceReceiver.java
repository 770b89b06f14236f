/*
 * Mirrors audio service broadcasts onto Radio127512's controls. State changes set the play/pause
 * buttons, the progress controller, the seek bar and the title, then redraw the list. Position
 * changes move the seek bar and time text, and text or error broadcasts set the title. Every
 * branch reads and writes fields of the activity passed to the constructor, and nothing runs
 * unless that activity's playlist is the one playing.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio127512AudioServiceReceiver 
	extends BroadcastReceiver
{
	/**
	 * The activity whose controls every branch updates; fixed at construction.
	 */
	final Radio127512 activity;

	public Radio127512AudioServiceReceiver(Radio127512 activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		String action = intent.getAction();

		// Broadcasts about another screen's playlist are ignored, so they never change this
		// screen's controls.
		boolean isPlaying = activity.isPlayingPlaylist();
		if (!isPlaying)
		{
			return;
		}
		
		String nowPlayingTitle;

		// All four flags compare the same action, so at most one is true; an action matching none
		// falls through with no effect.
		boolean stateChanged = "com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED".equals(action);
		boolean posChanged = "com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED".equals(action);
		boolean textChanged = "com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action);
		boolean error = "com.mivorio.dev542436.app509354.broadcast.ERROR".equals(action);

		if (stateChanged) 
		{
			String stateName = intent
				.getStringExtra("com.mivorio.dev542436.app509354.extra.STATE");
			intent
				.getIntExtra(
					"com.mivorio.dev542436.app509354.extra.PLAYER_TYPE",
					0);

			// valueOf throws if the state extra is missing or not a PlaybackState name.
			switch (PlaybackState.valueOf(stateName))
			{
			case Preparing:
			{
				// Preparing takes the title from the bound service rather than from the intent;
				// with no service, the old title stays.
				if (activity.audioService != null)
				{
					nowPlayingTitle = activity.audioService.getNowPlayingText();
					activity.setTrackTitle(nowPlayingTitle);
				}
				activity.updatePlayPauseButtons(true);
				
				// The controller is stopped and the time view forced visible only when both exist;
				// if currentTimeView is null, the controller is left as it was.
				if (activity.progressController != null)
				{
					if (activity.currentTimeView != null)
					{
						activity.progressController.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
				}
				
				if (activity.seekBar != null)
				{
					activity.seekBar.setProgress(0);
				}
				
				// The seek bar and time text are zeroed, so a track being prepared shows 0:00.
				activity.setTimeText("0:00");
			}
			break;
			case Playing:
			{
				activity.updateNowPlaying();
				activity.updatePlayPauseButtons(true);
				
				if (activity.progressController != null)
				{
					if (activity.currentTimeView != null)
					{
						activity.progressController.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
				}
			}
			break;
			case Paused:
			{
				// Paused is the only state that starts the progress controller, and it does so
				// without checking currentTimeView.
				activity.updatePlayPauseButtons(false);	
				
				if (activity.progressController != null)
				{
					activity.progressController.start();
				}
			}
			break;
			case Stopped:
			{
	    		// Stopped, unlike Preparing, looks up a missing seek bar before zeroing it.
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
				
				if (activity.progressController != null)
				{
					if (activity.currentTimeView != null)
					{
						activity.progressController.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
				}
				
				// The title is cleared on stop unless it already shows the no_track placeholder.
				String status = activity.statusText;
				// A null statusText also leaves the title unchanged.
				if ((status != null) && !status.equals(activity.getString(R.string.no_track)))
				{
					activity.setTrackTitle("");
				}
			}
			break;
			default:
			break;
			}

			// The adapter is refreshed after every state broadcast, including states the switch
			// ignores.
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null)
			{
				adapter.notifyDataSetChanged();
			}
		} 
		else if (posChanged)
		{
			// The seek bar is looked up here when it is missing (not yet looked up, or cleared by
			// onStop); the time text updates either way.
			if (activity.seekBar == null)
			{
				activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
			}
			if (activity.seekBar != null)
			{
				// A missing SEEK_POSITION extra defaults to 0.
				int time = intent.getIntExtra(
						"com.mivorio.dev542436.app509354.extra.SEEK_POSITION",
						0);
				activity.seekBar.setProgress(time);
				
				String timeText = TimeFormatter.format(time);
				activity.setTimeText(timeText);
			}
			else
			{
				// Without a seek bar in the layout, only the time text follows the position.
				int time = intent.getIntExtra(
						"com.mivorio.dev542436.app509354.extra.SEEK_POSITION",
						0);
				String timeText = TimeFormatter.format(time);					activity.setTimeText(timeText);
			}
		}
		else if (textChanged)
		{	
			nowPlayingTitle = 
					intent.getStringExtra("com.mivorio.dev542436.app509354.extra.NOW_PLAYING_TEXT");
			// An empty text shows the no_track placeholder. A non-empty text received while
			// stopped blanks the title unless it already shows that placeholder.
			if ((nowPlayingTitle == null) || (nowPlayingTitle.length() == 0))
			{
				nowPlayingTitle = activity.getString(R.string.no_track);
			}
			else
			{
				if ((activity.audioService != null)
					&& (activity.audioService.getState() == PlaybackState.Stopped))
				{
					String status = activity.statusText;
					if ((status != null) && !status.equals(activity.getString(R.string.no_track)))
					{
						nowPlayingTitle = "";
					}
				}
			}
			
			// Every path through this branch sets the title, so a text broadcast always replaces
			// the previous text.
			activity.setTrackTitle(nowPlayingTitle);
		}
		else if (error)
		{	
			nowPlayingTitle = 
					intent.getStringExtra("com.mivorio.dev542436.app509354.extra.ERROR_MESSAGE");
			// A null message leaves the current title in place.
			if (nowPlayingTitle != null)
			{
				activity.setTrackTitle(nowPlayingTitle);
			}
		}
	}
}
