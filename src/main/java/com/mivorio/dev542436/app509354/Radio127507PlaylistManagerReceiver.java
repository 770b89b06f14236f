/*
 * Handles playlist-manager broadcasts for a Radio127507 screen. PLAYLIST_LOADED and
 * PLAYLIST_EXPANDED both install the manager's current playlist with repeat OFF and the activity's
 * mode, then sync and redraw the list. Both hand the playlist to the audio service when that
 * service had no playlist or the same one. Only the loaded path also saves, refreshes the
 * now-playing state and may start the timer. A failed load triggers expandPlaylist, and an
 * expanding error hides the refresh progress.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlist-manager results to the activity that registered it.
 */
public class Radio127507PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio127507 activity;

	public Radio127507PlaylistManagerReceiver(Radio127507 radio) {
		super();
		this.activity = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Radio127507 activity = this.activity;
		final String action = intent.getAction();
		if ("com.mivorio.dev542436.app509354.Radio127507.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// syncAudio is decided against the old playlist, before activity.playlist is replaced.
			boolean syncAudio = false;
			// Example: a bound service whose playlist is null sets syncAudio to true. With no
			// bound service it stays false, whatever the playlists are.
			if (activity.audioService != null && (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))) {
				syncAudio = true;
			}
			// Repeat is always reset to OFF for a loaded or expanded playlist.
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			// Read from the manager's static state, not from the intent. A null result leaves the
			// activity's playlist, list and service untouched.
			Playlist newPlaylist = Radio127507_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateList(activity.getListView());
				// A loaded playlist is saved again here. The expand request already asks the
				// manager to save after expanding.
				activity.savePlaylist();
				// setPlaylist and refresh run after the list update, so the screen already shows
				// the new playlist when the service receives it.
				if (syncAudio) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.updateNowPlaying();
				// The progress timer starts only when the service is paused on this screen's
				// playlist; other states leave it alone.
				if (activity.audioService != null) {
					if (activity.isServicePlayingPlaylist()) {
						PlaybackState audioState = activity.audioService.getState();
						if (audioState == PlaybackState.Paused) {
							if (activity.progressTimer != null) {
								activity.progressTimer.start();
							}
						}
					}
				}
			}
		} else if ("com.mivorio.dev542436.app509354.Radio127507.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// If no saved playlist could be loaded, it is rebuilt from the resource arrays.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev542436.app509354.Radio127507.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean syncAudio = false;
			if (activity.audioService != null && (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))) {
				syncAudio = true;
			}
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist newPlaylist = Radio127507_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateList(activity.getListView());
				if (syncAudio) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// The spinner is hidden even when the manager returned no playlist.
			activity.hideRefreshProgress();
		} else if ("com.mivorio.dev542436.app509354.Radio127507.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to update once the playlist is saved
		} else if ("com.mivorio.dev542436.app509354.Radio127507.PlaylistManager.broadcast.ERROR".equals(action)) {
			String sourceStateName = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS");
			// A missing STATUS extra is ignored, and any status other than ERROR_EXPANDING leaves
			// the screen as it is.
			if (sourceStateName != null) {
				// valueOf throws on a status name outside PlaylistStatus.
				PlaylistStatus status = PlaylistStatus.valueOf(sourceStateName);
				switch (status) {
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}

}
