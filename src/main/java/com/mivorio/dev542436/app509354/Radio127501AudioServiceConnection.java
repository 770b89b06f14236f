/*
 * Runs when the activity binds the audio service. It saves the service and the connected flag,
 * refreshes playback, resumes the blink if paused on this screen's playlist, and then syncs
 * playlists. A matching non-empty service playlist is adopted and refreshed; an empty or missing
 * one receives the screen's. A sync deferred in needsSync is applied only when both the screen's
 * playlist and the service exist.
 */
package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On bind, stores the service, refreshes the playback UI, and reconciles the screen's playlist
 * with the service's.
 */
final class Radio127501AudioServiceConnection implements ServiceConnection {
		private final Radio127501 radio;

		Radio127501AudioServiceConnection(Radio127501 radio) {
			this.radio = radio;
		}

		@Override
		public void onServiceConnected(ComponentName name,
									   IBinder service) {
			// Cast the IBinder and get AudioService instance:
			ServiceBinder binder = (ServiceBinder)service;
			radio.audioService = (AudioService)binder.getService();
			radio.connected = true;
			radio.refreshPlayback();

			// A null service from getService skips both the blink and the playlist sync.
			if (radio.audioService != null
					&& radio.isPlayingHere()) {
				// The time blinks only when the service is paused on this screen's playlist.
				if (radio.audioService.getState() == PlaybackState.Paused) {
					radio.startProgressIndicator();
				}
			}

			Playlist playlist;

			if (radio.playlist != null && radio.audioService != null) {
				Playlist servicePlaylist = radio.audioService.getPlaylist();

				if (servicePlaylist != null
						&& servicePlaylist.size() != 0) {
					// Get fresh version of playlist from service:

					if (radio.playlist.matches(servicePlaylist)) {
						playlist = servicePlaylist;
						radio.playlist = playlist;
						radio.audioService.refresh();
						radio.audioService.setAutoPlay(false);

						PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
						if (adapter != null) {
							adapter.setPlaylist(playlist);
						}
					}
				} else {
					// An empty or missing service playlist is replaced by the local one, and the
					// service is started.
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refresh();
					radio.audioService.setAutoPlay(false);
				}


				// Reached only when both playlist and service exist. Otherwise the pending sync
				// stays set for a later connect.
				if (radio.needsSync) {
					// Apply a sync that was requested before the service was connected.
					radio.playTrack(0);
					radio.needsSync = false;
				}
			}

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only the bound flag is cleared, and audioService keeps its last reference.
			radio.connected = false;
		}
	}
