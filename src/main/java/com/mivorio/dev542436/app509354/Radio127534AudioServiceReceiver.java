/*
 * Mirrors the audio service's broadcasts into Radio127534's player views while that service plays
 * the activity's playlist. STATE_CHANGED sets the play/pause buttons, time text, seek bar and
 * title for each PlaybackState, then redraws the list. POSITION_CHANGED moves the seek bar and
 * time text, while NOW_PLAYING_TEXT_CHANGED and ERROR replace the title text. The activity's
 * seekBar field is shared, and this receiver fills it from the layout when it is still null.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Listens for notifications from the service
 */
public class Radio127534AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Activity whose views and audioService every branch updates; fixed at construction.
	 */
	final Radio127534 radio;
	
	public Radio127534AudioServiceReceiver(Radio127534 radio) {
		this.radio = radio;
	}
	
    @Override
    public void onReceive(Context context, Intent intent) {
    	final String action = intent.getAction();
    	
    	// Broadcasts are ignored unless the service holds this activity's playlist, so playback of
    	// another list doesn't touch these views.
    	if (radio.isPlayingPlaylist()) {
	        if ("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED".equals(action)) {
	        	final String sState = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.STATE");
	            final int playerType = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE",
	                0);
	            // valueOf throws if the STATE extra is missing or is not a PlaybackState name.
	            final PlaybackState state = PlaybackState.valueOf(sState);
	           
	            switch (state) {
			        case Preparing:
		                // With no bound service the title keeps its previous text, while the rest
		                // of the reset still runs.
		                if (radio.audioService != null) {
		                	radio.setTrackTitle(radio.audioService.getNowPlayingText());
		                }

        	            // Preparing already counts as active for the buttons, the same as Playing.
        	            radio.updatePlayPauseButtons(true);
        	            radio.showTimeText();

		            	// The seek bar is not looked up here, so a null field skips only the bar;
		            	// the time text is still zeroed.
		            	if (radio.seekBar != null) {
		            		radio.seekBar.setProgress(0);
		            	}
		            	
	                    radio.setTimeText("0:00");
		        	    break;
		        	    
		            case Stopped:
		            	// Stopped resets progress through the activity, unlike Preparing, which
		            	// zeroes the bar directly.
		            	radio.resetProgress();
		    	        radio.updatePlayPauseButtons(false);
		    	        radio.showTimeText();
	                			    	        
		    	        // On stop the title is blanked, unless it already shows the no_track text.
		    	        if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
		    	        	radio.setTrackTitle("");
		    	        }
		            	
		        	    break;
		        	
		            case Playing:
		                // Playing refreshes the now-playing display through the activity instead
		                // of reading the service's text as Preparing does.
		                radio.updateNowPlaying();
		                radio.updatePlayPauseButtons(true);
		                radio.showTimeText();
		                break;
		                
		            // Pausing keeps the time on screen but makes it blink.
		            case Paused:
		            	radio.updatePlayPauseButtons(false);
		            	radio.blinkTimeText();
		            	break;
		            	
		            default:
		                break;
	            }
		        
		        // Rows are redrawn after every state change.
		        final BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
		        
		        if (adapter != null) {
		            adapter.notifyDataSetChanged();
		        }
	        }
	        else if ("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED".equals(action)) {
	            // The bar is found once from R.id.seekbar and cached on the activity, so later
	            // broadcasts and the Preparing case reuse it; if the layout has none, the lookup
	            // repeats on each broadcast.
	            if (radio.seekBar == null) {
		            radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
	            }
	            if (radio.seekBar != null) {
		            final int seekPosition = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
		            // The same SEEK_POSITION value feeds both the bar progress and the formatted
		            // time text.
		            radio.seekBar.setProgress(seekPosition);
		            radio.setTimeText(TimeFormatter.format(seekPosition));
	            }
	            else {
		            // Without a seek bar only the time text follows the position; a missing extra
		            // formats 0.
		            final int seekPosition = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
		            radio.setTimeText(TimeFormatter.format(seekPosition));
	            }
	        }
	        else if ("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
	            String text = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.NOW_PLAYING_TEXT");
	            
	            // Empty text shows no_track. While stopped, new text is blanked unless no_track is
	            // already shown.
	            if (text == null || text.length() == 0) {
	                text = radio.getString(R.string.no_track);
	            }
	            else if (radio.audioService != null && radio.audioService.getState() == PlaybackState.Stopped) {
	            	if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
	            		text = "";
	            	}
	            }
	            
	            radio.setTrackTitle(text);
	        }
	        else if ("com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED".equals(action)) {
	            // Nothing to do
	        }
	        else if ("com.mivorio.dev542436.app509354.broadcast.ERROR".equals(action)) {
	            final String message = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.ERROR_MESSAGE");
	            
	            // An ERROR without a message leaves the title unchanged.
	            if (message != null) {
	            	radio.setTrackTitle(message);
	            }
	        }
	    }
    }
}
