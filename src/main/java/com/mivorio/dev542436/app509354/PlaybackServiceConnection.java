package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection {
	final Radio127500 owner;

	PlaybackServiceConnection(Radio127500 radio) {
		owner = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		// Bound to the playback service; take its instance from the binder.
		owner.audioService = ((AudioService) ((ServiceBinder) service).getService());
		owner.serviceBound = true;
		owner.updateNowPlayingUi();

		// Resumes only when the service is paused on this screen's playlist.
		if (owner.audioService != null && owner.isPlayingThisPlaylist()
				&& owner.audioService.getState() == PlaybackState.Paused) {
			owner.startTimeBlinking();
		}

		// An empty or missing service playlist is replaced with ours. When it matches ours, the
		// service's list wins and the adapter is switched to it, so the screen and the service
		// share one list. Any other playlist in the service is left alone.
		if (owner.playlist != null && owner.audioService != null) {
			Playlist playlist = owner.audioService.getPlaylist();
			// If the service doesn't have a playlist then hand it ours.
			if (playlist == null || playlist.size() == 0) {
				owner.audioService.setPlaylist(owner.playlist);
				owner.audioService.refresh();
				owner.audioService.setAutoPlay(false);
			} else if (owner.playlist.matches(playlist)) {
				// The playlist matches our locally stored
				// list. Swap the service's instance in and reload
				owner.playlist = playlist;
				owner.audioService.refresh();
			    owner.audioService.setAutoPlay(false);
				PlaylistAdapter adapter = (PlaylistAdapter) owner.getListAdapter();

				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}


			// A pending sync runs here, after the playlist choice above is settled.
			if (owner.pendingSync) {
				owner.playTrack(0);
				owner.pendingSync = false;
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName arg0) {
		owner.serviceBound = false;
	}
}
