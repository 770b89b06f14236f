/*
 * Handles playlist manager broadcasts for a Radio127517 activity. A loaded or expanded playlist is
 * not carried in the intent. completeLoad and completeExpand fetch it from
 * Radio127517_PlaylistManager.getCurrentPlaylist and install it on the activity with the default
 * repeat mode and the current playlist mode. They hand it to the audio service only when the
 * service was following the old playlist. A failed load triggers an expand, and the EXPANDED
 * broadcast or an ERROR_EXPANDING status hides the progress indicator.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio127517PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio127517 radio;

	public Radio127517PlaylistManagerReceiver(final Radio127517 radio) {
		this.radio = radio;
	}

	/**
	 * Applies the loaded playlist to the activity and the audio service, then saves it.
	 */
	private void completeLoad() {
		// Example: a service holding no playlist keeps updateService true, and one holding a
		// different playlist sets it false. A null audioService also sets it false, which keeps
		// the later setPlaylist call from dereferencing null.
		boolean updateService = true;
		// Decided before radio.playlist is replaced. The service only gets the new playlist if it
		// has none or is still on the activity's previous one.
		if (radio.audioService == null || (radio.audioService.getPlaylist() != null && !radio.audioService.getPlaylist().isSamePlaylist(radio.playlist))) {
			updateService = false;
		}
		final RepeatMode repeatMode = Radio127517.defaultRepeatMode();
		final PlaylistMode mode = radio.currentPlaylistMode();

		// A null result from the manager leaves the activity's playlist and views untouched and
		// skips the save.
		final Playlist newPlaylist = Radio127517_PlaylistManager.getCurrentPlaylist();
		if (newPlaylist != null) {
			radio.playlist = newPlaylist;
			radio.playlist.setRepeatMode(repeatMode);
			radio.playlist.setPlaylistMode(mode);
			// The repeat and playlist modes are applied before syncing and redrawing, so both see
			// the final settings.
			Radio127517.syncServicePlaylist(radio, radio.playlist);
			Radio127517.refreshList(radio, radio.getListView());
			// A freshly loaded playlist is written back through the manager.
			radio.savePlaylist();
			if (updateService) {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refresh();
			}
			Radio127517.hasIndicators();
			Radio127517.hasTimeDisplay();
			radio.refreshPlayback();
			// The blink is restored only when the service is paused on this activity's playlist.
			// The audioService null check comes first.
			if (radio.audioService != null && radio.isPlayingHere() && radio.audioService.getState() == PlaybackState.Paused) {
				Radio127517.startProgressBlink(radio);
			}
			Radio127517.hasCacheIndicators();
		}
	}

	/**
	 * Applies the expanded playlist to the activity and the audio service, then hides the progress indicator.
	 */
	private void completeExpand() {
		boolean updateService = true;
		// Same rule as in completeLoad. It must be evaluated before radio.playlist is overwritten
		// below.
		if (radio.audioService == null || (radio.audioService.getPlaylist() != null && !radio.audioService.getPlaylist().isSamePlaylist(radio.playlist))) {
			updateService = false;
		}
		final RepeatMode repeatMode = Radio127517.defaultRepeatMode();
		final PlaylistMode mode = radio.currentPlaylistMode();

		final Playlist newPlaylist = Radio127517_PlaylistManager.getCurrentPlaylist();
		if (newPlaylist != null) {
			radio.playlist = newPlaylist;
			radio.playlist.setRepeatMode(repeatMode);
			radio.playlist.setPlaylistMode(mode);
			Radio127517.syncServicePlaylist(radio, radio.playlist);
			Radio127517.refreshList(radio, radio.getListView());
			if (updateService) {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refresh();
			}
			Radio127517.hasCacheIndicators();
		}

		// Runs even when no playlist arrived, so the spinner never outlives the expand.
		radio.hideProgress();
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();

		// Action strings are compared literal-first, so a null action falls through every branch.
		if ("com.mivorio.dev542436.app509354.Radio127517.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			completeLoad();
		} else if ("com.mivorio.dev542436.app509354.Radio127517.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// A playlist that could not be loaded is rebuilt by expanding it.
			radio.expandPlaylist();
		} else if ("com.mivorio.dev542436.app509354.Radio127517.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			completeExpand();
		} else if ("com.mivorio.dev542436.app509354.Radio127517.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Reserved; do nothing
		} else if ("com.mivorio.dev542436.app509354.Radio127517.PlaylistManager.broadcast.ERROR".equals(action)) {
			final String message = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS");
			if (message != null) {
				// valueOf throws if the status names no PlaylistStatus constant. Only an expand
				// error hides the spinner.
				PlaylistStatus status = PlaylistStatus.valueOf(message);
				switch (status) {
				// Any other error status leaves the spinner as it is.
				case ERROR_EXPANDING:
					radio.hideProgress();
					break;

				default:
					break;
				}
			}
		}
	}
}
