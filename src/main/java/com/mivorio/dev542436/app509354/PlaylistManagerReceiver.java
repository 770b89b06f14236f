/*
 * Installs playlists that Radio127542_PlaylistManager has loaded or expanded into its Radio127542.
 * For both results the manager's current playlist gets repeat OFF and the activity's shuffle mode,
 * is handed to the service, and is rebound to the list; only a load also saves it back and
 * restarts the pause blink. A failed load triggers an expansion, and a finished expansion or an
 * expanding error hides the refresh spinner.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

  public class PlaylistManagerReceiver extends BroadcastReceiver {
        final Radio127542 radio;
        
        public PlaylistManagerReceiver(final Radio127542 radio) {
            super();
            this.radio = radio;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
        	// resumePlayback decides whether the service is given the new playlist a second time
        	// and refreshed.
        	boolean resumePlayback = true;
        	String action = intent.getAction();
        	if ("com.mivorio.dev542436.app509354.Radio127542.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        		// && binds tighter than ||, so resumePlayback is cleared when no service is bound
        		// or when the service holds a playlist that does not match the activity's; a
        		// service with no playlist keeps it true.
        		if (radio.audioService == null || radio.audioService.getPlaylist() != null
        				&& !radio.audioService.getPlaylist().matches(radio.playlist)) {
        			resumePlayback = false;
        		}

		    	// Repeat is reset to OFF on every load, not restored from the saved repeat
		    	// preference.
		    	RepeatMode repeatMode = RepeatMode.OFF;
    			// Read before radio.playlist is replaced, so the mode of the previous playlist, or
    			// the service's, carries over.
    			PlaylistMode playlistMode = radio.playlistMode();
    			Playlist extra = Radio127542_PlaylistManager.getCurrentPlaylist();
				if (extra != null) {
					radio.playlist = extra;
					radio.playlist.setRepeatMode(repeatMode);
					radio.playlist.setPlaylistMode(playlistMode);
					// syncServicePlaylist moves the service's current track and playback state
					// onto the new list before the list view is rebound.
					radio.syncServicePlaylist(radio.playlist);
					radio.bindList(radio.getListView());
	                radio.savePlaylistToFile();
					// Reaching this line with resumePlayback true implies audioService was
					// non-null at the check above.
					if (resumePlayback) { 
						radio.audioService.setPlaylist(radio.playlist);
						radio.audioService.refresh();
					}
	                radio.refreshNowPlaying();
	                // If this playlist is paused in the service, the time starts blinking again as
	                // it would after a Paused broadcast.
	                if (radio.audioService != null && radio.isPlayingThisPlaylist()
	                		&& radio.audioService.getState() == PlaybackState.Paused) {
			            if (radio.progressIndicator != null) {
			            	radio.progressIndicator.start();
			            }
	                }
				}
        	}
        	else if ("com.mivorio.dev542436.app509354.Radio127542.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        		// No saved playlist could be used, so a fresh expansion is requested; its result
        		// comes back as PLAYLIST_EXPANDED.
        		radio.expandPlaylist();
        	}
        	else if ("com.mivorio.dev542436.app509354.Radio127542.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
        		if (radio.audioService == null || radio.audioService.getPlaylist() != null
        				&& !radio.audioService.getPlaylist().matches(radio.playlist)) {
        			resumePlayback = false;
        		}

		    	RepeatMode repeatMode = RepeatMode.OFF;
    			PlaylistMode playlistMode = radio.playlistMode();
    			Playlist extra = Radio127542_PlaylistManager.getCurrentPlaylist();
				if (extra != null) {
					radio.playlist = extra;
					radio.playlist.setRepeatMode(repeatMode);
					radio.playlist.setPlaylistMode(playlistMode);
					radio.syncServicePlaylist(radio.playlist);
					radio.bindList(radio.getListView());
					if (resumePlayback) { 
						radio.audioService.setPlaylist(radio.playlist);
						radio.audioService.refresh();
					}
				}
		    	// The spinner is hidden even when the manager has no current playlist.
		    	radio.hideProgress();
        	}
        	else if ("com.mivorio.dev542436.app509354.Radio127542.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        		
        	}
        	else if ("com.mivorio.dev542436.app509354.Radio127542.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusString = intent.getStringExtra(
						"com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS");
				if (statusString != null) {
					// valueOf throws IllegalArgumentException for a status name that is not a
					// PlaylistStatus constant.
					PlaylistStatus status = PlaylistStatus.valueOf(statusString);
					switch (status) {
					case ERROR_EXPANDING:
						radio.hideProgress();
						break;
						
					default:
						break;
					}
				}
        	}
		}
    }
