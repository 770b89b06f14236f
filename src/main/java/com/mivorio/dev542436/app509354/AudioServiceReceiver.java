/*
 * Reflects the audio service's playback broadcasts onto the Radio127542 screen it was constructed
 * with. Each broadcast is acted on only while the service holds the activity's own playlist;
 * otherwise it is dropped. State changes switch the play and pause buttons, reset or blink the
 * elapsed time, and redraw the list. Position changes move the seek bar and time text, and
 * now-playing text or error messages replace the track title. The receiver reads and writes the
 * activity's package-visible fields directly, and the activity registers it in onStart and
 * unregisters it in onStop.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

  public class AudioServiceReceiver extends BroadcastReceiver {
        final Radio127542 radio;
        
        public AudioServiceReceiver(final Radio127542 radio) {
        	this.radio = radio;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Every action, including errors, is skipped unless isPlayingThisPlaylist holds, so
            // broadcasts about some other playlist leave this screen untouched.
            if (radio.isPlayingThisPlaylist()) {
                if ("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED".equals(action)) {
                    String stateString = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.STATE");
                    // The player-type extra is read and its value discarded.
                    intent.getIntExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 0);
                    // Enum.valueOf throws IllegalArgumentException for a name that is not a
                    // PlaybackState constant and NullPointerException when the state extra is
                    // missing.
                    PlaybackState state = PlaybackState.valueOf(stateString);
                    switch (state) {
                    // Preparing is shown as playing: the title is fetched from the service, the
                    // pause button appears, blinking stops and the position resets to 0:00.
                    case Preparing:
                    	if (radio.audioService != null) {
                    		radio.setTrackTitle(radio.audioService.getNowPlayingText());
                    	}
                        radio.updatePlayPauseButtons(true);
                        // Stopping the blink and forcing the time visible go together, so the time
                        // is not left hidden halfway through a blink.
                        if (radio.progressIndicator != null && radio.timeCurrent != null) {
                        	radio.progressIndicator.stop();
                            radio.timeCurrent.setVisibility(View.VISIBLE);
                        }
                		if (radio.seekBar != null) radio.seekBar.setProgress(0);
                		radio.setTimeText("0:00");
                        break;
                        
                    case Stopped:
                		// The seek bar is looked up again here and on a position change after onStop
                		// cleared it.
                		if (radio.seekBar == null) radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
                		if (radio.seekBar != null) radio.seekBar.setProgress(0);
                		radio.setTimeText("0:00");
                        radio.updatePlayPauseButtons(false);
                        if (radio.progressIndicator != null && radio.timeCurrent != null) {
                        	radio.progressIndicator.stop();
                            radio.timeCurrent.setVisibility(View.VISIBLE);
                        }
                		if (radio.statusText != null) {
                		    // The title is blanked only when it is not already the no-track
                		    // message, so that message stays visible after a stop.
                		    if (!radio.statusText.equals(radio.getString(R.string.no_track))) {
                                radio.setTrackTitle("");
                		    }
                		}
                        break;
                        
                    // Playing refreshes the title and time from the service, which also schedules
                    // the once-a-second position updater.
                    case Playing:
                        radio.refreshNowPlaying();
                        radio.updatePlayPauseButtons(true);
                        if (radio.progressIndicator != null && radio.timeCurrent != null) {
                        	radio.progressIndicator.stop();
                            radio.timeCurrent.setVisibility(View.VISIBLE);
                        }
                        break;
                        
                    // Paused starts the indicator that toggles the time's visibility, so the
                    // elapsed time blinks until a later state stops it.
                    case Paused:
                        radio.updatePlayPauseButtons(false);
                        if (radio.progressIndicator != null) {
                        	radio.progressIndicator.start();
                        }
                        break;
                        
                    default:
                    	break;
                    }
                    // The list is redrawn after every state change, including states that fall to
                    // the default branch.
                    final BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else if ("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED".equals(action)) {
                	if (radio.seekBar == null) radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
                	if (radio.seekBar != null) {
	        			// The seek bar is moved only when it is found; the time text is
	        			// updated either way.
	        			int p = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
	    				radio.seekBar.setProgress(p);
	                    radio.setTimeText(TimeFormatter.format(p));
                	}
                	else {
	        			// Without a seek bar only the text is updated; a missing position extra
	        			// counts as 0.
	        			int p = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
	                    radio.setTimeText(TimeFormatter.format(p));
                	}
                }
                else if ("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                	String text = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.NOW_PLAYING_TEXT");
                	
                	// Show the no-track message only when there really is no track,
                	// not just because playback is stopped.
                	if (text == null || text.length() == 0) {
                		text = radio.getString(R.string.no_track);
                	} else if (radio.audioService != null && radio.audioService.getState() == PlaybackState.Stopped) {
                		if (radio.statusText != null) {
		                    if (!radio.statusText.equals(radio.getString(R.string.no_track))) {
                		        text = "";
                		    }
                		}
                	}
                	radio.setTrackTitle(text);
                }
                else if ("com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED".equals(action)) {
                	
                }
                else if ("com.mivorio.dev542436.app509354.broadcast.ERROR".equals(action)) {
                    // A missing error message leaves the current title as it is.
                    String errorString = intent
                            .getStringExtra("com.mivorio.dev542436.app509354.extra.ERROR_MESSAGE");
                    if (errorString != null) {
                    	radio.setTrackTitle(errorString);
                    }
                }
            }
        }
    }
