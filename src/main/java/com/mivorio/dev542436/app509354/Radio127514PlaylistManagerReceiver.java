/*
 * Applies the results of the Radio127514 playlist manager to the activity. The intent only names
 * the step that finished. The playlist itself is read from
 * Radio127514_PlaylistManager.getCurrentPlaylist, a static slot shared with the manager. A loaded
 * or expanded playlist replaces activity.playlist, is synced to the service and is shown in the
 * list. A failed load starts an expansion, and the refresh spinner is hidden when an expansion
 * ends or fails.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * isServiceUsingPlaylist is worked out before activity.playlist is replaced, so it compares
 * against the old playlist. The loaded playlist gets repeat OFF and keeps the current playlist
 * mode.
 */
public class Radio127514PlaylistManagerReceiver extends BroadcastReceiver {
	
	private final Radio127514 activity;

	public Radio127514PlaylistManagerReceiver(Radio127514 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev542436.app509354.Radio127514.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// This is also true when the service has no playlist yet, so a service without one
			// adopts the new playlist.
			boolean isServiceUsingPlaylist = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

			RepeatMode mode = RepeatMode.OFF;
            PlaylistMode oldPlayMode = activity.getPlaylistMode();

			Playlist loadedPlaylist = Radio127514_PlaylistManager.getCurrentPlaylist();
			// With an empty slot nothing is applied, and activity.playlist stays as it was.
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(mode);		
				activity.playlist.setPlaylistMode(oldPlayMode);
				// The sync, the list rebuild and the save all act on the new object assigned to
				// activity.playlist just above.
				activity.syncServicePlaylist(activity.playlist);
				activity.updateList(activity.getListView());
				// Saved right after loading.
				activity.savePlaylist();
				// Only a service that was on the old playlist is moved to the new one. A service
				// playing something else keeps it.
				if (isServiceUsingPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				
				activity.refreshPlaybackUi();
				// A paused session of this playlist restarts the progress controller, as the audio
				// receiver does for Paused.
				if (activity.audioService != null && activity.isPlayingPlaylist()
						&& activity.audioService.getState() == PlaybackState.Paused) {
					if (activity.progressController != null) {
						activity.progressController.start();
					}
				}
			}
		} else if ("com.mivorio.dev542436.app509354.Radio127514.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// When no saved playlist could be loaded, it is expanded instead.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev542436.app509354.Radio127514.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean isServiceUsingPlaylist = activity.audioService != null
				&& (activity.audioService.getPlaylist() == null
				|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			
			RepeatMode mode = RepeatMode.OFF;
            PlaylistMode oldPlayMode = activity.getPlaylistMode();
            
			Playlist loadedPlaylist = Radio127514_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(mode);		
				activity.playlist.setPlaylistMode(oldPlayMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateList(activity.getListView());
				// Unlike the load branch, no save is requested after an expansion.
				if (isServiceUsingPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			
			// This sits outside the null check, so the spinner hides even when the slot held
			// nothing.
			activity.hideRefreshing();
		} else if ("com.mivorio.dev542436.app509354.Radio127514.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.mivorio.dev542436.app509354.Radio127514.PlaylistManager.broadcast.ERROR".equals(action)) {
			String name = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS");
			// A missing STATUS extra is ignored.
			if (name != null) {
				// valueOf throws if STATUS names no PlaylistStatus.
				PlaylistStatus status = PlaylistStatus.valueOf(name);
				switch (status) {
				case ERROR_EXPANDING:
					activity.hideRefreshing();
					break;
				default:
					break;
				}
			}
		}
	}
}
