/*
 * Each broadcast from the Radio127515 playlist manager only names the step that finished: loaded,
 * not loaded, expanded, saved or error. Load and expand both install the playlist from the
 * manager's slot on the activity, sync it to the service and rebuild the list. If the service was
 * using the old playlist, they also switch it to the new one. A failed load falls back to
 * expansion, and the refresh spinner is hidden when an expansion ends or fails.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlist manager results. The loaded or expanded playlist is read from the manager's
 * static slot, not from the intent.
 */
public class Radio127515PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio127515 radio;

	public Radio127515PlaylistManagerReceiver(Radio127515 argRadio) {
		radio = argRadio;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// needsUpdate is assigned only in the load and expand branches, before the new playlist is
		// installed.
		boolean needsUpdate = false;
		String action = intent.getAction();
		if ("com.mivorio.dev542436.app509354.Radio127515.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// This is computed before radio.playlist is replaced, so it compares the service
			// against the old playlist.
			needsUpdate = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
			// Repeat mode is reset to the default, and the playlist mode is taken from the
			// activity.
			RepeatMode oldRepeatMode = Radio127515.defaultRepeatMode();
			PlaylistMode oldPlaylistMode = radio.getPlaylistMode();
			Playlist oldPlaylist = null;
			oldPlaylist = Radio127515_PlaylistManager.getCurrentPlaylist();
			// An empty slot leaves radio.playlist unchanged and skips the save and the service
			// update.
			if (oldPlaylist != null) {
				radio.playlist = oldPlaylist;
				radio.playlist.setRepeatMode(oldRepeatMode);
				radio.playlist.setPlaylistMode(oldPlaylistMode);
				// The sync, the list rebuild and the save all use the new object just assigned to
				// radio.playlist.
				Radio127515.syncServicePlaylist(radio, radio.playlist);
				Radio127515.refreshList(radio, radio.getListView());
				// A loaded playlist is saved back straight away.
				radio.savePlaylist();
				// This is true when the service had no playlist or the old one. Only then is the
				// service moved to the new playlist and refreshed; a service busy with another
				// playlist is left alone.
				if (needsUpdate) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refresh();
				}
				Radio127515.isSeekBarEnabled();
				Radio127515.isLiveRadio();
				radio.updateProgress();
				// A paused session of this playlist gets its blink back after the reload, as in
				// the audio receiver's Paused branch.
				if (radio.audioService != null && radio.isServicePlayingPlaylist() && (radio.audioService.getState() == PlaybackState.Paused)) {
					Radio127515.startProgressBlink(radio);
				}
				Radio127515.isCacheEnabled();
			}
		} else if ("com.mivorio.dev542436.app509354.Radio127515.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Nothing stored could be loaded, so the playlist is expanded from the resource
			// arrays.
			radio.expandPlaylist();
		} else if ("com.mivorio.dev542436.app509354.Radio127515.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// This compares against the old playlist, as on load.
			needsUpdate = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
			RepeatMode oldRepeatMode = Radio127515.defaultRepeatMode();
			PlaylistMode oldPlaylistMode = radio.getPlaylistMode();
			Playlist oldPlaylist = null;
			oldPlaylist = Radio127515_PlaylistManager.getCurrentPlaylist();
			if (oldPlaylist != null) {
				radio.playlist = oldPlaylist;
				radio.playlist.setRepeatMode(oldRepeatMode);
				radio.playlist.setPlaylistMode(oldPlaylistMode);
				Radio127515.syncServicePlaylist(radio, radio.playlist);
				Radio127515.refreshList(radio, radio.getListView());
				// There is no save here, because the expansion request already asked for a save
				// afterwards.
				if (needsUpdate) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refresh();
				}
				Radio127515.isCacheEnabled();
			}
			// The spinner is hidden even when no playlist came back.
			radio.hideRefreshProgress();
		} else {
			if ("com.mivorio.dev542436.app509354.Radio127515.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				// no op
			} else if ("com.mivorio.dev542436.app509354.Radio127515.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusStr = null;
				PlaylistStatus status = null;
				// A missing STATUS extra skips the switch.
				statusStr = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS");
				// A missing or unknown status is ignored. Only ERROR_EXPANDING hides the spinner.
				if (statusStr != null) {
					try {
						status = PlaylistStatus.valueOf(statusStr);
					} catch (IllegalArgumentException e) {
						return;
					}
					switch (status) {
						case ERROR_EXPANDING:
							radio.hideRefreshProgress();
							break;
						default:
							break;
					}
				}
			}
		}
	}
}
