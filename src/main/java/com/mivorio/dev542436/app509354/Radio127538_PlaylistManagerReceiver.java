/*
 * Applies the playlist manager's results to the radio activity. A loaded or expanded playlist
 * comes from the manager's static current playlist, keeps the activity's playback order with
 * repeat set to OFF, is synced into the audio service, and is bound to the list. A load failure
 * starts an expansion, and expansion results or errors hide the refresh spinner. Loaded playlists
 * are also saved again.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver that the playlist manager uses to tell the activity that the current
 * playlist has been loaded, expanded or saved.
 *
 */
public class Radio127538_PlaylistManagerReceiver extends BroadcastReceiver {

	final Radio127538 radio;
	
	public Radio127538_PlaylistManagerReceiver(Radio127538 radio) {
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev542436.app509354.Radio127538.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before radio.playlist is replaced: true when the service has no playlist or
			// holds the old one. It can only be true when audioService is non-null, which covers
			// the later service calls.
			boolean musicPlaylistRequested = false;
			if (radio.audioService != null) {
				Playlist playing = radio.audioService.getPlaylist();
				musicPlaylistRequested = playing == null || playing.isSamePlaylist(radio.playlist);
			}
			RepeatMode repeatMode = RepeatMode.OFF;
			// Read before replacing the playlist, so the old playlist's order carries over while
			// repeat resets to OFF.
			PlaylistMode playlistMode = radio.getPlaybackOrder();
			Playlist p = Radio127538_PlaylistManager.getCurrentPlaylist();
			if (p != null) {
				radio.playlist = p;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				radio.syncServicePlaylist(radio.playlist);
				radio.bindListAdapter(radio.getListView());
				// The loaded playlist is saved again through the manager after it is bound.
				radio.savePlaylist();
				if (musicPlaylistRequested) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refresh();
				}
				radio.refreshPlaybackUi();
				// If the service is paused on this playlist, the blinking ticker resumes.
				if (radio.audioService != null && radio.isPlaylistActive()
						&& radio.audioService.getState() == PlaybackState.Paused) {
					radio.startProgressTicker();
				}
			}
		} else if ("com.mivorio.dev542436.app509354.Radio127538.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// When there is no usable saved file, a fresh expansion from resources is started.
			radio.expandPlaylist();
		} else if ("com.mivorio.dev542436.app509354.Radio127538.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			boolean musicPlaylistRequested = false;
			if (radio.audioService != null) {
				Playlist playing = radio.audioService.getPlaylist();
				musicPlaylistRequested = playing == null || playing.isSamePlaylist(radio.playlist);
			}
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = radio.getPlaybackOrder();
			Playlist p = Radio127538_PlaylistManager.getCurrentPlaylist();
			if (p != null) {
				radio.playlist = p;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				radio.syncServicePlaylist(radio.playlist);
				radio.bindListAdapter(radio.getListView());
				if (musicPlaylistRequested) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refresh();
				}
			}
			// The spinner is hidden even when the manager returned no playlist.
			radio.hideRefreshing(); // Progress wheel
		} else if (!"com.mivorio.dev542436.app509354.Radio127538.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)
				&& "com.mivorio.dev542436.app509354.Radio127538.PlaylistManager.broadcast.ERROR".equals(action)) {
			// Only the error action reaches here, and PLAYLIST_SAVED gets no reaction. An unknown
			// status name ends handling, and only ERROR_EXPANDING hides the spinner.
			String status = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS");
			if (status != null) {
				PlaylistStatus playlistStatus;
				try {
					playlistStatus = PlaylistStatus.valueOf(status);
				} catch (IllegalArgumentException e) {
					return;
				}
				switch (playlistStatus) {
				case ERROR_EXPANDING:
					radio.hideRefreshing(); // Progress wheel
					break;
				default:
					break;
				}
			}
		}
	}

}
