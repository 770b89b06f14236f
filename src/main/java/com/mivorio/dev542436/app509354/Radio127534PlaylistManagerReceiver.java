/*
 * Turns Radio127534's playlist manager broadcasts into activity state. PLAYLIST_LOADED and
 * PLAYLIST_EXPANDED adopt the manager's current playlist, force repeat OFF, keep the activity's
 * playlist mode, sync it with the service and rebind the list adapter. A failed load triggers
 * expandPlaylist, whose result comes back as PLAYLIST_EXPANDED or as an ERROR with
 * ERROR_EXPANDING. Both of those end by hiding the refresh progress.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Sets things up when the playlist manager reports on the playlist
 */
public class Radio127534PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio127534 radio;
    
    public Radio127534PlaylistManagerReceiver(Radio127534 radio) {
		this.radio = radio;
	}

	@Override
    public void onReceive(Context context, Intent intent) {
		// sync decides whether the service is given the adopted playlist at the end.
		boolean sync = true;
		final String action = intent.getAction();
		
		if ("com.mivorio.dev542436.app509354.Radio127534.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Only hand the new playlist to the service if it holds no other playlist
			if (radio.audioService == null || (radio.audioService.getPlaylist() != null
					&& !radio.audioService.getPlaylist().isSamePlaylist(radio.playlist))) {
				// Example: a bound service holding a different playlist fails the null test but
				// passes the non-null and not-same tests, so sync becomes false and the service
				// keeps its own list.
				sync = false;
			}
			
			// Repeat is OFF in this branch whatever the previous playlist used; the playlist mode
			// is read from the activity before the swap.
			RepeatMode repeat = RepeatMode.OFF;
        	PlaylistMode mode = radio.getPlaylistMode();

        	Playlist playlist = Radio127534_PlaylistManager.getCurrentPlaylist();
	    	// A null playlist from the manager leaves the current list untouched.
	    	if (playlist != null) {
			    radio.playlist = playlist;
			    radio.playlist.setRepeatMode(repeat);
			    radio.playlist.setPlaylistMode(mode);
			    // Sync and adapter binding both receive the playlist after its modes are set.
			    radio.syncServicePlaylist(radio.playlist);
		    	radio.bindListAdapter(radio.getListView());
		        // Only a loaded playlist is saved straight back to file.
		        radio.savePlaylist();
		    	
		        if (sync) {
		        	// sync stays true only when audioService was non-null above.
		        	radio.audioService.setPlaylist(radio.playlist);
		        	radio.audioService.refresh();
		        }
		        
		        // Runs for every adopted playlist, whether or not sync held.
		        radio.updateNowPlaying();
		        
		        // A paused service makes the time blink, as the Paused broadcast does.
		        if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
		        	radio.blinkTimeText();
           		}
			}
		}
		else if ("com.mivorio.dev542436.app509354.Radio127534.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// If the playlist is unable to be loaded, expand the playlist
	    	radio.expandPlaylist();
		}
		else if ("com.mivorio.dev542436.app509354.Radio127534.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Evaluated against the old radio.playlist, before the expanded list replaces it.
			if (radio.audioService == null || (radio.audioService.getPlaylist() != null
					&& !radio.audioService.getPlaylist().isSamePlaylist(radio.playlist))) {
				sync = false;
			}
	    	
			RepeatMode repeat = RepeatMode.OFF;
        	PlaylistMode mode = radio.getPlaylistMode();

        	Playlist playlist = Radio127534_PlaylistManager.getCurrentPlaylist();
	    	if (playlist != null) {
			    radio.playlist = playlist;
			    radio.playlist.setRepeatMode(repeat);
			    radio.playlist.setPlaylistMode(mode);
			    // Expanded playlists are synced and bound like loaded ones, but they are not saved
			    // and do not touch the now-playing or time views here.
			    radio.syncServicePlaylist(radio.playlist);
		    	radio.bindListAdapter(radio.getListView());
		    	
		        if (sync) {
		        	radio.audioService.setPlaylist(radio.playlist);
		        	radio.audioService.refresh();
		        }
			}
			
			// Progress is hidden even when no playlist came back.
			radio.hideRefreshProgress();
		}
		else if ("com.mivorio.dev542436.app509354.Radio127534.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do
		}
    	else if ("com.mivorio.dev542436.app509354.Radio127534.PlaylistManager.broadcast.ERROR".equals(action)) {
			// A missing STATUS extra means nothing happens, and the progress indicator stays as it
			// is.
			final String sStatus = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS");
			
			if (sStatus != null) {
				// valueOf throws for an unknown status name. Only ERROR_EXPANDING is acted on.
				final PlaylistStatus status = PlaylistStatus.valueOf(sStatus);
			
				switch (status) {
		    		case ERROR_EXPANDING:
		    			radio.hideRefreshProgress();
		    			break;
		    			
		    		default:
		    			break;
				}
			}
		}
	}
}
