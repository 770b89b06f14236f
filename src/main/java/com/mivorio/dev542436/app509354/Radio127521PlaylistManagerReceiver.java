/*
 * Reacts to the Radio127521 playlist manager's broadcasts. A loaded or expanded playlist is read
 * from the manager's static current playlist, set to repeat off and the activity's playlist mode,
 * installed on the activity and its list, and passed to the audio service when the service had
 * been following the old playlist. A failed load starts expansion. Both the expanded broadcast and
 * an ERROR_EXPANDING status hide the refresh progress, and a save broadcast changes nothing.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Holds one activity for its lifetime; every branch changes that activity's playlist or views.
 */
public class Radio127521PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio127521 activity;

	public Radio127521PlaylistManagerReceiver(Radio127521 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.mivorio.dev542436.app509354.Radio127521.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced, so it compares against the previous
			// playlist. A service with no playlist counts as the same.
			boolean sameAsService = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			// A loaded playlist always starts with repeat off and the activity's playlist mode.
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.currentPlaylistMode();

			// The intent carries no playlist, so this reads the manager's static slot, which must
			// be filled before the broadcast. A null slot leaves the activity's playlist, list and
			// service untouched.
			Playlist playlist = Radio127521_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				// The sync and the list refresh run before the save, and the repeat and playlist
				// modes are already set at that point.
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				// The loaded playlist is written back straight away.
				activity.savePlaylist();

				// This uses the flag taken against the old playlist. For example, if the service
				// was on the old list or had none, it switches to the new one and refreshes; if it
				// was on a different playlist, it keeps that one.
				if (sameAsService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				activity.updateNowPlaying();

				// Restarts the blink only when the service is paused on this playlist, after
				// updateNowPlaying has refreshed the display.
				if (activity.audioService != null && activity.isPlayingThisPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
					activity.startTimeBlink();
				}
			}
		} else if ("com.mivorio.dev542436.app509354.Radio127521.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// With no usable saved playlist, it is rebuilt from the resource arrays.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev542436.app509354.Radio127521.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// The same check as the loaded branch, again made before the playlist is replaced.
			boolean sameAsService = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.currentPlaylistMode();

			Playlist playlist = Radio127521_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				// Unlike the loaded branch, the expanded playlist is not saved here, and neither
				// the now-playing display nor the blink is refreshed.
				activity.refreshList(activity.getListView());

				if (sameAsService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}

			// Progress is hidden even when no playlist was delivered.
			activity.hideRefreshProgress();
		} else if ("com.mivorio.dev542436.app509354.Radio127521.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do once the playlist is saved
		} else if ("com.mivorio.dev542436.app509354.Radio127521.PlaylistManager.broadcast.ERROR".equals(action)) {
			String playlistStatusName = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS");

			if (playlistStatusName != null) {
				// valueOf throws on an unknown status name. Only ERROR_EXPANDING is acted on, to
				// stop the refresh progress.
				PlaylistStatus status = PlaylistStatus.valueOf(playlistStatusName);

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
