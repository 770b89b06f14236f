/*
 * Links the activity to the playback service and, on connect, brings the two into agreement.
 */
package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioPlayerConnection implements ServiceConnection {
	
	final Radio127531 radio;

	RadioPlayerConnection(Radio127531 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder binder) {
		radio.audioService = (AudioService)((ServiceBinder)binder).getService();
		radio.serviceBound = true;
		Radio127531.showsCurrentTime();
		radio.updateNowPlaying();
		// A paused service playing this playlist restarts the progress timer, so the position
		// display comes back.
		if (radio.audioService != null && radio.isPlayingPlaylist()) {
			if (radio.audioService.getState() == PlaybackState.Paused) {
				Radio127531.startProgressTimer(radio);
			}
		}
		if (radio.playlist != null && radio.audioService != null) {
			Playlist playlist = radio.audioService.getPlaylist();
			if (playlist != null && playlist.size() != 0) {
				// If the service's playlist matches, the activity adopts that instance and points
				// the adapter at it. If it does not match, neither playlist changes.
				if (radio.playlist.matches(playlist)) {
					radio.playlist = playlist;
					radio.audioService.refresh();
					Radio127531.isCachingEnabled();
		        	PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
		        	if (adapter != null) adapter.setPlaylist(playlist);
				}
			} else {
				// An empty service, with no playlist or one of size zero, gets the activity's
				// playlist.
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refresh();
			}
			Radio127531.isCachingEnabled();
			// A pending selection is used only when both a playlist and the service exist. It is
			// cleared right after playing the first track, so it fires once.
			if (radio.pendingSelection) {
                Radio127531.playFirstTrack(radio);
                Radio127531.clearPendingSelection(radio);
            }
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		// Only the bound flag is reset; audioService keeps its last reference.
		radio.serviceBound = false;
	}
}
