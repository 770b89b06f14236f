/*
 * Applies playlist-manager broadcasts to a Radio127506 screen. A loaded or expanded playlist is
 * taken from the manager's current playlist and given repeat OFF and the activity's playlist mode.
 * It is then synced to the service and shown in the list. If the service had no playlist or the
 * same one, it is also handed to the service and refreshed. A failed load asks the activity to
 * expand the playlist, and an expanding error hides the refresh spinner.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio127506PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio127506 activity;
	
	public Radio127506PlaylistManagerReceiver(Radio127506 activity) {
	   this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	    // startNow stays false for every action except loaded and expanded.
	    boolean startNow = false;
	    	
	    String action = intent.getAction();
	    // startNow is computed before activity.playlist is replaced, so it tests the service
	    // against the previous playlist.
	    if ("com.mivorio.dev542436.app509354.Radio127506.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
	    	// Hand the playlist to the service only if it has none or already plays this one.
	    	startNow = (activity.audioService != null)
	    		&& ((activity.audioService.getPlaylist() == null)
	    				|| (activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
				// Repeat is reset to OFF on every load, while the shuffle mode is carried over
				// from the activity.
				RepeatMode repeatMode = RepeatMode.OFF;
				PlaylistMode mode = activity.getPlaylistMode();
				// getCurrentPlaylist is static, so the result is whatever the manager holds when
				// the broadcast arrives, not a value carried in the intent.
				Playlist playlist = Radio127506_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {
					activity.playlist = playlist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(mode);

					// The service must be synced before refreshList, because refreshList may
					// restart playback when a sync is pending.
					activity.syncServicePlaylist(activity.playlist);
					
					activity.refreshList(activity.getListView());
					// A loaded playlist is saved again right away. An expanded one is not, because
					// its expand request already asks the manager to save.
					activity.savePlaylist();
					
					if (startNow) {
		    	    // Example: if the service playlist was null before the broadcast, startNow is
		    	    // true. The service then receives the new playlist here, even though the test
		    	    // compared it against the old one.
		    	    activity.audioService.setPlaylist(activity.playlist);
		        	activity.audioService.refresh();
					}
					
					activity.updateNowPlaying();

					// The blink restarts only after updateNowPlaying, and only when the service is
					// paused on this screen's playlist.
					if ((activity.audioService != null) 
							&& activity.isServicePlayingPlaylist()
							&& (activity.audioService.getState() == PlaybackState.Paused)) {
						activity.startTimeBlink();
					}
				}
	    	} else if ("com.mivorio.dev542436.app509354.Radio127506.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
	    		// Nothing else changes on a failed load; the list and the service keep their
	    		// current playlist.
	    		activity.expandPlaylist();
	    	} else if ("com.mivorio.dev542436.app509354.Radio127506.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
	    		startNow = (activity.audioService != null)
				&& ((activity.audioService.getPlaylist() == null)
				|| (activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
				RepeatMode repeatMode = RepeatMode.OFF;
				PlaylistMode mode = activity.getPlaylistMode();
				Playlist playlist = Radio127506_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {
					activity.playlist = playlist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(mode);

					activity.syncServicePlaylist(activity.playlist);
					
					activity.refreshList(activity.getListView());
					
					if (startNow) {
		    	    activity.audioService.setPlaylist(activity.playlist);
		        	activity.audioService.refresh();
					}
				}
				
				// The spinner is hidden even when the manager has no current playlist, so a failed
				// expand cannot leave it spinning.
				activity.hideRefreshSpinner();
	    	} else if (!"com.mivorio.dev542436.app509354.Radio127506.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
	    			&& "com.mivorio.dev542436.app509354.Radio127506.PlaylistManager.broadcast.ERROR".equals(action)) {
				// Only the ERROR action reaches this branch. PLAYLIST_SAVED and any other action
				// fall through with no effect.
				String statusS = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS");
				// A missing STATUS extra is ignored.
				if (statusS != null) {
					// The STATUS extra must be a PlaylistStatus name, or valueOf throws. Only
					// ERROR_EXPANDING changes the UI.
					PlaylistStatus status = PlaylistStatus.valueOf(statusS);
					switch (status) {
					case ERROR_EXPANDING:
						activity.hideRefreshSpinner();
						break;
					default:
						break;
	    			}
	    		}
	    	}
	    }
}
