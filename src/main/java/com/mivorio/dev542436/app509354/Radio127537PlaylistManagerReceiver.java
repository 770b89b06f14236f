/*
 * Reacts to the playlist manager's broadcasts for Radio127537, one action per branch. A loaded or
 * expanded playlist replaces activity.playlist, takes the default repeat mode and the activity's
 * current playlist mode, is synced to the service and listed, and is handed to the audio service
 * only when the service had no playlist or the same one. A failed load calls expandPlaylist
 * instead. Only a load is saved back and restarts the paused blink. An expansion result or an
 * expansion error hides the refresh spinner.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlists delivered by the playlist manager and manages the refresh spinner.
 */
public class Radio127537PlaylistManagerReceiver extends BroadcastReceiver {
	/**
	 * The screen this receiver updates; all playlist, service and progress state is read from and
	 * written to its fields.
	 */
	final Radio127537 activity;

	public Radio127537PlaylistManagerReceiver(Radio127537 radio) {
		activity = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Starts true and is only cleared, so each broadcast makes a fresh decision.
		boolean playAfterLoading = true;

		String action = intent.getAction();

		if ("com.mivorio.dev542436.app509354.Radio127537.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			// Decided before the playlist is replaced, so it compares against the old one. It is
			// true only when a service exists and either has no playlist or already holds this
			// playlist, so audioService is non-null whenever playAfterLoading is used.
			if (activity.audioService == null || activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
				playAfterLoading = false;
			}
			// The repeat mode is always reset to the default, while the playlist mode carries over
			// from what the activity held before the swap.
			RepeatMode repeatMode = Radio127537.defaultRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist loadedPlaylist = Radio127537_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				// Repeat and playlist modes are reapplied because the loaded file may carry
				// others.
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				// The service is synced before the list is shown and saved, so the screen and the
				// service see the same object.
				Radio127537.syncServicePlaylist(activity, activity.playlist);
				Radio127537.showPlaylist(activity, activity.getListView());
				activity.savePlaylist();
				// For example, a service holding playlist A while the screen showed A receives the
				// new list and refreshes. A service holding B keeps playing B.
				if (playAfterLoading) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				Radio127537.isSeekBarEnabled();
				Radio127537.isTimeDisplayEnabled();
				activity.updateNowPlaying();
				if (activity.audioService != null && activity.isPlaylistActive()
						&& activity.audioService.getState() == PlaybackState.Paused) {
					// A paused session of this playlist resumes the blinking time.
					Radio127537.startTicker(activity);
				}
				Radio127537.isCacheEnabled();
			}
		} else if ("com.mivorio.dev542436.app509354.Radio127537.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// Playlist file not found, start expanding list instead.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev542436.app509354.Radio127537.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			// The same test as for a load runs before activity.playlist is replaced, so it
			// compares against the list being dropped.
			if (activity.audioService == null || activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
				playAfterLoading = false;
			}
			RepeatMode repeatMode = Radio127537.defaultRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist expandedPlaylist = Radio127537_PlaylistManager.getCurrentPlaylist();
			// A null result leaves the old playlist on screen and pushes nothing to the service.
			if (expandedPlaylist != null) {
				activity.playlist = expandedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				Radio127537.syncServicePlaylist(activity, activity.playlist);
				Radio127537.showPlaylist(activity, activity.getListView());
				if (playAfterLoading) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				Radio127537.isCacheEnabled();
			}
			// The spinner is hidden even when no expanded playlist came back.
			activity.hideRefreshProgress();
		} else if (!"com.mivorio.dev542436.app509354.Radio127537.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)
				&& "com.mivorio.dev542436.app509354.Radio127537.PlaylistManager.broadcast.ERROR"
						.equals(action)) {
			// The STATUS extra names a PlaylistStatus constant. valueOf throws for any other
			// string, and a missing extra skips the switch.
			String playlistStatusState = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS");
			if (playlistStatusState != null) {
				PlaylistStatus status = PlaylistStatus.valueOf(playlistStatusState);
				switch (status) {
					case ERROR_EXPANDING:
						// hide the refresh spinner
						activity.hideRefreshProgress();
						break;
					default:
						break;
				}
			}
		}
	}
}
