/*
 * Applies playlist-manager broadcasts to the Radio127501 screen and its audio service. LOADED and
 * EXPANDED both take the manager's current playlist, force repeat off, apply the activity's
 * playlist mode, sync it and rebind the list. They push the playlist to the service only when the
 * service held no playlist or the old one. LOADED also saves and refreshes playback, while
 * EXPANDED hides the progress spinner. NOT_LOADED falls back to expandPlaylist, and an ERROR whose
 * status is ERROR_EXPANDING also hides the spinner.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlists produced by the playlist manager to the activity and the audio service.
 */
class Radio127501PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio127501 activity;
	
	public Radio127501PlaylistManagerReceiver(Radio127501 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev542436.app509354.Radio127501.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced, because it compares the service
			// against the old playlist.
			boolean sync = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			// Repeat is forced to OFF on every load, whatever the previous playlist used.
			RepeatMode repeat = RepeatMode.OFF;
			PlaylistMode mode = activity.getPlaylistMode();
			Playlist playlist = Radio127501_PlaylistManager.getCurrentPlaylist();
			// A null current playlist leaves the activity's playlist, the list and the service
			// untouched.
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeat);
				activity.playlist.setPlaylistMode(mode);
				activity.syncPlaylist(activity.playlist);
				activity.bindList(activity.getListView());
				// A loaded playlist is saved back right away.
				activity.savePlaylist();
				// sync being true implies audioService is non-null. For example, no service gives
				// false and nothing is pushed, while a service with a null playlist gives true.
				if (sync) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.refreshPlayback();
				// A service paused on this playlist gets its indicator restarted after the reload,
				// as a Paused state broadcast would do.
				if (activity.audioService != null && activity.isPlayingHere()) {
					if (activity.audioService.getState() == PlaybackState.Paused) {
						activity.startProgressIndicator();
					}
				}
			}
		}
		else if ("com.mivorio.dev542436.app509354.Radio127501.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// When no saved playlist could be loaded, it is rebuilt by expansion.
			activity.expandPlaylist();
		}
		else if ("com.mivorio.dev542436.app509354.Radio127501.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// The same old-playlist comparison as for LOADED, taken before the assignment below
			// replaces the playlist.
			boolean sync = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode repeat = RepeatMode.OFF;
			PlaylistMode mode = activity.getPlaylistMode();
			Playlist playlist = Radio127501_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeat);
				activity.playlist.setPlaylistMode(mode);
				activity.syncPlaylist(activity.playlist);
				activity.bindList(activity.getListView());
				if (sync) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// Runs even when no playlist came back, so the spinner never stays on.
			activity.hideProgress();
		}
		else if ("com.mivorio.dev542436.app509354.Radio127501.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		}
		else if ("com.mivorio.dev542436.app509354.Radio127501.PlaylistManager.broadcast.ERROR".equals(action)) {
			// A missing STATUS extra is ignored.
			String statusString = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// An unknown STATUS string makes valueOf throw; only ERROR_EXPANDING changes
				// anything.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				switch (status) {
					case ERROR_EXPANDING:
						activity.hideProgress();
						break;
					default:
						break;
				}
			}
		}
	}
}
