/*
 * Service connection for Radio127539: on connect it stores the service, refreshes the controls,
 * then reconciles the two playlists.
 */
package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Radio127539 to the audio service. A service without a playlist is given the screen's; a
 * service that already holds this screen's playlist keeps its copy, which the screen then shows.
 */
final class PlayerConnection implements ServiceConnection {
	final Radio127539 radio;

	PlayerConnection(Radio127539 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		// Assumes the binder is a ServiceBinder from AudioService.
		radio.audioService = (AudioService) ((ServiceBinder) service).getService();
		radio.serviceBound = true;
		radio.refreshPlaybackUi();
		// While paused on this screen's playlist the time display blinks.
		if (radio.isPlayingThis() && radio.audioService.getState() == PlaybackState.Paused) {
			Radio127539.startTimeBlink(radio);
		}

		// Three cases: a service with no playlist gets the screen's; a different object with the
		// same id and tracks replaces the screen's; otherwise, including a changed playlist with
		// the same id, each side keeps its own.
		if (radio.playlist != null) {
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refresh();
			} else if (servicePlaylist != radio.playlist && servicePlaylist.matches(radio.playlist)) {
				// The service's copy carries the current track, so it replaces the screen's.
				radio.playlist = servicePlaylist;
				PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(servicePlaylist);
				}
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		// Only the flag is cleared and audioService keeps its last reference, so callers should
		// check serviceBound first.
		radio.serviceBound = false;
	}
}
