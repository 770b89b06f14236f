/*
 * Maps AudioService broadcasts onto a Radio127548 activity's play/pause buttons, timeBlink on
 * currentTimeView, seek bar, time text and title. Nothing happens unless isPlayingThisPlaylist
 * holds. This receiver drives the blink directly: each non-paused state stops timeBlink and then
 * forces currentTimeView visible, whatever state the blink left it in, while Paused only starts
 * it. Position, text and error broadcasts change just the seek bar, time and title.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Receives playback broadcasts from the AudioService and updates the
 * activity's controls.
 */
public class Radio127548AudioServiceReceiver extends BroadcastReceiver 
{
	/**
	 * Set once in the constructor; every branch reads and writes this activity's view fields.
	 */
	final Radio127548 activity;
	
	public Radio127548AudioServiceReceiver(Radio127548 activity)
	{
		this.activity = activity;
	}

	@Override 
	public void onReceive(Context context, Intent intent)
	{
		final String action = intent.getAction();
		
        // Every broadcast is ignored unless the service is playing this activity's playlist, so
        // other playback leaves these controls alone.
        if (activity.isPlayingThisPlaylist())
        {
        	if ("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED".equals(action))
        	{
                String stateStr = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.STATE");
                final int mediaType = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 0);
                // valueOf throws if the state extra is missing or names no PlaybackState.
                final PlaybackState state = PlaybackState.valueOf(stateStr);
                switch (state)
                {
                // While preparing, the pause button already shows and progress restarts from zero.
                case Preparing:
                	// The title comes from getTrackTitle here, not from a now-playing text getter.
                	if (activity.audioService != null)
                		activity.setTrackTitle(activity.audioService.getTrackTitle());
            		activity.updatePlayPauseButtons(true);
    				// Both the blink and the time view must exist; if either is null the blink is
    				// left untouched.
    				if (activity.timeBlink != null && activity.currentTimeView != null)
    				{
    					activity.timeBlink.stop();
    					activity.currentTimeView.setVisibility(View.VISIBLE);
    				}
            		if (activity.seekBar != null)
            			activity.seekBar.setProgress(0);
            		activity.setTimeText("0:00");
            		break;
                case Stopped:
                	// Stopped looks up and caches the seek bar itself, unlike Preparing, so the
                	// reset to 0 still applies when no position broadcast has arrived yet.
                	if (activity.seekBar == null)
                		activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                	if (activity.seekBar != null)
                		activity.seekBar.setProgress(0);
                	activity.setTimeText("0:00");
                	activity.updatePlayPauseButtons(false);
    				if (activity.timeBlink != null && activity.currentTimeView != null)
    				{
    					activity.timeBlink.stop();
    					activity.currentTimeView.setVisibility(View.VISIBLE);
    				}
                	// After a stop the title is cleared unless it already shows the no_track
                	// placeholder.
                	if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                		activity.setTrackTitle("");
                    break;
                case Paused:
                	activity.updatePlayPauseButtons(false);
    				// Only the blink is started here; visibility is not touched, so
    				// currentTimeView needs no check.
    				if (activity.timeBlink != null)
    					activity.timeBlink.start();
                    break;
                case Playing:
                	final Radio127548 radioActivity = activity;
                	// Refreshing here also reschedules the progress updater.
                	activity.refreshPlaybackUi();
            		activity.updatePlayPauseButtons(true);
    				if (activity.timeBlink != null && activity.currentTimeView != null)
    				{
    					activity.timeBlink.stop();
    					activity.currentTimeView.setVisibility(View.VISIBLE);
    				}
    				break;
                default:
                	break;
                }
                // Rows are redrawn on every state change so the playing marker follows the
                // service.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) 
                {
                    adapter.notifyDataSetChanged();
                }
        	}
        	else if ("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED".equals(action))
            {
        		// Lazy lookup cached in the activity field, so later broadcasts skip findViewById.
        		if (activity.seekBar == null)
        			activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        		if (activity.seekBar != null)
        		{
	                // A missing extra gives position 0, which TimeFormatter renders as the time
	                // text.
	                final int seekPosition = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
	            	activity.seekBar.setProgress(seekPosition);
            		activity.setTimeText(TimeFormatter.format(seekPosition));
        		}
        		else
        		{
	                // The time text is updated even when no seek bar was found.
	                final int seekPosition = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
	            		activity.setTimeText(TimeFormatter.format(seekPosition));
            	}
            }
            else if ("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
            	String text = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.NOW_PLAYING_TEXT");
            	if ((text != null) && (text.length() != 0))
            	{
            		// While stopped, new text is blanked if a real title is showing, matching the
            		// Stopped case.
            		if ((activity.audioService != null) 
            				&& (activity.audioService.getState() == PlaybackState.Stopped))
            		{
        				if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
        					text = "";
            		}
            	}
            	else
            	{
            		// Missing or empty text shows the no_track placeholder.
            		text = activity.getString(R.string.no_track);
            	}
        		activity.setTrackTitle(text);
			}
            else if ("com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED".equals(action))
            {
            }
	        else if ("com.mivorio.dev542436.app509354.broadcast.ERROR".equals(action))
			{
	        	String message = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.ERROR_MESSAGE");
	        	// A null message leaves the title as it was.
	        	if (message != null)
	        	{
	        		activity.setTrackTitle(message);
	        	}
			}
        }
		
	}
}
