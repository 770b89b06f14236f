package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection8 implements ServiceConnection {
	final Radio127520 radio;
	AudioServiceConnection8(Radio127520 radioRef) {
		radio = radioRef;
	}
	@Override
	public final void onServiceConnected(ComponentName comp, IBinder binder) {
		// The binder must be a ServiceBinder; any other type throws ClassCastException.
		radio.audioService = (AudioService)((ServiceBinder)binder).getService();
		radio.serviceBound = true;
		radio.updateNowPlaying();
		// The time blinks while the service is paused on this screen's playlist.
		if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
			radio.startTimeBlink();
		}
		// Check we got a playlist from the service!
		if (radio.playlist != null && radio.audioService != null) {
			Playlist serviceList = radio.audioService.getPlaylist();
			// A missing or empty service playlist takes ours. Otherwise ours is replaced only when
			// matches agrees.
			if (serviceList == null || serviceList.size() == 0) {
				// Give the service our playlist
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refresh();
			}
			else if (radio.playlist.matches(serviceList)) {
				radio.playlist = serviceList;
				radio.audioService.refresh();
				// The adapter switches to the service list too, so the screen matches what the
				// service plays.
				PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(serviceList);
				}
			}
			if (radio.pendingSync) {
				radio.playTrack(0);
				radio.pendingSync = false;
			}
		}
	}
	@Override
	public final void onServiceDisconnected(ComponentName comp) {
		// Only the flag is cleared; audioService keeps its last reference.
		radio.serviceBound = false;
	}
}
