/*
 * Handles five playlist-manager actions for a Radio127547. Loaded and expanded results replace the
 * activity's playlist, apply the default repeat mode and the activity's playlist mode, then sync
 * and redraw the list. They hand the list to the service only when the service was on the old list
 * or had none. Not-loaded starts expandPlaylist, which leads to an expanded or error broadcast
 * that ends the refreshing indicator, and a saved broadcast has no effect.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies the results of Radio127547_PlaylistManager. The playlist is read from the manager's
 * static holder, not from the intent.
 */
public class Radio127547PlaylistManagerReceiver extends BroadcastReceiver {

	/**
	 * Fixed at construction and passed to Radio127547's static helpers.
	 */
	final Radio127547 activity;

	public Radio127547PlaylistManagerReceiver(Radio127547 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev542436.app509354.Radio127547.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced, so it compares the service with the
			// old list. It is also true when the service has no playlist.
			boolean isPlaying = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			// Both result branches use the activity's default repeat mode, overwriting whatever
			// the incoming playlist carried.
			RepeatMode repeatMode = Radio127547.getDefaultRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			// A null result skips every update below, including the save.
			Playlist playlist = Radio127547_PlaylistManager.getPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				// The modes are set before the sync and redraw, so both see the final settings.
				Radio127547.syncServicePlaylist(activity, activity.playlist);
				Radio127547.refreshList(activity, activity.getListView());
				// After a load the playlist is written back. The expand request already asks the
				// manager to save after expanding.
				activity.savePlaylist();
				if (isPlaying) {
					// A service that was playing some other playlist keeps it.
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				// Runs after the hand-off, so a paused service now on this list restarts the
				// blink.
				activity.updateNowPlaying();
				if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
					Radio127547.startPausedBlink(activity);
				}
			}
		} else if ("com.mivorio.dev542436.app509354.Radio127547.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// When no saved playlist could be loaded, the playlist is expanded from the resource
			// arrays instead.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev542436.app509354.Radio127547.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Read before the swap, exactly as in the loaded branch, and true when the service has
			// no playlist.
			boolean isPlaying = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode repeatMode = Radio127547.getDefaultRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist playlist = Radio127547_PlaylistManager.getPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				Radio127547.syncServicePlaylist(activity, activity.playlist);
				Radio127547.refreshList(activity, activity.getListView());
				if (isPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}

			// The spinner is hidden even when the manager returned no playlist.
			activity.hideRefreshing();
		} else if ("com.mivorio.dev542436.app509354.Radio127547.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.mivorio.dev542436.app509354.Radio127547.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusString = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// valueOf throws on an unknown status name. Only ERROR_EXPANDING changes anything.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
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
