/*
 * Handles the Radio127522 playlist manager's broadcasts. LOADED and EXPANDED both take the
 * playlist from the manager's static slot, force repeat off, apply the activity's playlist mode,
 * install it on the activity and its list view, and hand it to the audio service when the service
 * had no playlist or the old one. Only LOADED saves the playlist and refreshes the playback UI.
 * NOT_LOADED starts expansion, and EXPANDED or an ERROR_EXPANDING status hides the refresh
 * progress.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Bound to one activity; every branch changes that activity's playlist or views.
 */
public class Radio127522PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio127522 activity;

	public Radio127522PlaylistManagerReceiver(Radio127522 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.mivorio.dev542436.app509354.Radio127522.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Worked out before the playlist is replaced. It is true when the service has no
			// playlist or is on the old one.
			boolean resuming =
					activity.audioService != null &&
							(activity.audioService.getPlaylist() == null ||
							activity.audioService.getPlaylist().matches(activity.playlist));
			// Repeat is forced off whatever the stored playlist had; the mode is read from the
			// activity.
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			// Filled by the manager through the static slot. When it is null, the current playlist
			// stays.
			Playlist playerPlaylist = Radio127522_PlaylistManager.getCurrentPlaylist();
			if (playerPlaylist != null) {
				activity.playlist = playerPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				// The sync and the list refresh run before the save and before the conditional
				// service refresh.
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshListView(activity.getListView());
				// Saved straight after loading so the stored copy carries the modes just applied.
				activity.savePlaylist();
				// For example, if the service was on the old playlist or had none, it now takes
				// the new one and refreshes; if it was on a different playlist, it is left alone.
				if (resuming) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.updatePlaybackUi();
				// After updatePlaybackUi, the indicator is restarted only for a service paused on
				// this playlist.
				if (activity.audioService != null &&
						activity.isPlayingPlaylist() &&
						activity.audioService.getState() == PlaybackState.Paused) {
					activity.startProgressIndicator();
				}
			}
		} else if ("com.mivorio.dev542436.app509354.Radio127522.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Nothing saved, or the saved copy is too old, so the playlist is rebuilt from
			// resources.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev542436.app509354.Radio127522.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// The same check as the loaded branch, taken before the playlist is replaced.
			boolean resuming =
					activity.audioService != null &&
							(activity.audioService.getPlaylist() == null ||
							activity.audioService.getPlaylist().matches(activity.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist playerPlaylist = Radio127522_PlaylistManager.getCurrentPlaylist();
			if (playerPlaylist != null) {
				activity.playlist = playerPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				// Unlike the loaded branch, nothing is saved here, and neither the playback UI nor
				// the indicator is refreshed.
				activity.refreshListView(activity.getListView());
				if (resuming) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}

			// Runs whether or not a playlist was delivered, so this broadcast always ends the
			// refresh progress.
			activity.hideRefreshProgress();
		} else if ("com.mivorio.dev542436.app509354.Radio127522.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// nothing to do
		} else if ("com.mivorio.dev542436.app509354.Radio127522.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusText = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS");
			if (statusText != null) {
				// valueOf throws on an unknown status name. Only ERROR_EXPANDING hides the
				// spinner.
				PlaylistStatus status = PlaylistStatus.valueOf(statusText);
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
