/*
 * Completes the asynchronous playlist requests that Radio127524 sends to its playlist manager.
 * Loaded and expanded playlists are read from the manager's static current playlist, reset to
 * repeat off and the activity's mode, merged with the audio service's state and bound to the list.
 * The loaded branch also saves the list and refreshes the playback UI. A missing saved playlist
 * starts an expand, and an expand error clears the refresh spinner.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlist manager results to the activity. It is registered in onStart and unregistered
 * in onStop.
 */
public class Radio127524PlaylistManagerReceiver extends BroadcastReceiver {
	/**
	 * Fixed at construction; every result is applied to this activity's fields.
	 */
	final Radio127524 activity;

	public Radio127524PlaylistManagerReceiver(Radio127524 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev542436.app509354.Radio127524.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			// isActive is computed before activity.playlist is replaced, so it refers to the old
			// list. It is true when the service has no playlist or holds the old one.
			boolean isActive = false;
			if (activity.audioService != null) {
				if (activity.audioService.getPlaylist() == null) {
					isActive = true;
				} else if (activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
					isActive = true;
				}
			}
			RepeatMode initialRepeatMode = RepeatMode.OFF;
			PlaylistMode mode = activity.getPlaylistMode();
			// A null current playlist leaves the activity's list, the service and the UI
			// untouched.
			Playlist playlist = Radio127524_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				// Loaded lists always start with repeat off and the activity's playlist mode.
				activity.playlist.setRepeatMode(initialRepeatMode);
				activity.playlist.setPlaylistMode(mode);
				Radio127524.syncServicePlaylist(activity, activity.playlist);
				Radio127524.bindList(activity, activity.getListView());
				// The loaded list is saved again. The expanded branch below does not save, since
				// the expand request asks the manager to save.
				activity.savePlaylist();
				// isActive can be true only when audioService was non-null at the check above. The
				// service is therefore pointed at the new list only when it had no list or held
				// the old one.
				if (isActive) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.updatePlaybackUi();
				if (activity.audioService != null) {
					// The time starts blinking only when the service is paused on this activity's
					// playlist; other states leave it as it is.
					if (activity.isPlaybackActive()) {
						PlaybackState state = activity.audioService.getState();
						if (state == PlaybackState.Paused) {
							Radio127524.startTimeBlink(activity);
						}
					}
				}
			}
		} else if ("com.mivorio.dev542436.app509354.Radio127524.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// If no saved playlist is loaded, it is rebuilt by expanding.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev542436.app509354.Radio127524.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			boolean isActive = false;
			if (activity.audioService != null) {
				if (activity.audioService.getPlaylist() == null) {
					isActive = true;
				} else if (activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
					isActive = true;
				}
			}
			RepeatMode initialRepeatMode = RepeatMode.OFF;
			PlaylistMode mode = activity.getPlaylistMode();
			Playlist playlist = Radio127524_PlaylistManager.getCurrentPlaylist();
			// Unlike the loaded branch, nothing is saved here and the playback UI is not
			// refreshed.
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(initialRepeatMode);
				activity.playlist.setPlaylistMode(mode);
				Radio127524.syncServicePlaylist(activity, activity.playlist);
				Radio127524.bindList(activity, activity.getListView());
				if (isActive) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// Called whether or not a playlist was found, so the spinner is cleared after every
			// expand result.
			activity.hideRefreshProgress();
		} else if ("com.mivorio.dev542436.app509354.Radio127524.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
		} else if ("com.mivorio.dev542436.app509354.Radio127524.PlaylistManager.broadcast.ERROR"
				.equals(action)) {
			String statusIntentExtra = intent
					.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS");
			// The STATUS extra must name a PlaylistStatus constant. Only ERROR_EXPANDING hides the
			// spinner.
			if (statusIntentExtra != null) {
				PlaylistStatus status = PlaylistStatus
						.valueOf(statusIntentExtra);
				switch (status) {
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				}
			}
		}
	}
}
