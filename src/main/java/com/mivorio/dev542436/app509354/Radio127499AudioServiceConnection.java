/*
 * Runs on bind. It stores the service, marks the screen connected, refreshes the now-playing
 * display and starts the blinking time when paused on this screen's playlist. Then it reconciles
 * the screen's playlist with the service's. Disconnecting only clears the connected flag.
 */
package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Radio127499 to the audio service. A service without a playlist is given the screen's; a
 * service that already holds this screen's playlist keeps its copy, which the screen then shows.
 */
final class Radio127499AudioServiceConnection implements ServiceConnection {
	final Radio127499 owner;

	Radio127499AudioServiceConnection(Radio127499 radio) {
		this.owner = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		// The binder must be a ServiceBinder; any other IBinder makes this cast throw.
		owner.audioService = (AudioService) ((ServiceBinder) service).getService();
		owner.serviceConnected = true;
		owner.updateNowPlaying();
		// While paused on this screen's playlist the time display blinks.
		if (owner.isServicePlayingPlaylist() && owner.audioService.getState() == PlaybackState.Paused) {
			Radio127499.startTimeBlink(owner);
		}

		// A screen without a playlist reconciles nothing here; a playlist that arrives later is
		// handed to the service by the playlist-manager receiver.
		if (owner.playlist != null) {
			Playlist servicePlaylist = owner.audioService.getPlaylist();
			// A service playlist with zero tracks counts as missing and is overwritten.
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				owner.audioService.setPlaylist(owner.playlist);
				owner.audioService.refresh();
			} else if (servicePlaylist != owner.playlist && servicePlaylist.matches(owner.playlist)) {
				// The service's copy carries the current track, so it replaces the screen's.
				owner.playlist = servicePlaylist;
				PlaylistAdapter adapter = (PlaylistAdapter) owner.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(servicePlaylist);
				}
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		owner.serviceConnected = false;
	}
}
