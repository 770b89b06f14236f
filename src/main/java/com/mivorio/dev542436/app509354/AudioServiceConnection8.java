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
		Radio127520.checkServiceState();
		radio.updateNowPlaying();
		// Resumes a paused service only while isPlayingPlaylist() holds.
		if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getPlaybackState() == PlaybackState.Paused) {
			radio.resumePlayback();
		}
		// Check we got a playlist from the service!
		if (radio.playlist != null && radio.audioService != null) {
			Playlist serviceList = radio.audioService.getPlaylist();
			// A missing or empty service playlist takes ours. Otherwise ours is replaced only when
			// shouldReplaceWith agrees.
			if (serviceList == null || serviceList.getCount() == 0) {
				// Give the service our playlist
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.reset();
				radio.audioService.setSoundType(Radio127520.getSoundType());
			}
			else if (radio.playlist.shouldReplaceWith(serviceList)) {
				radio.playlist = serviceList;
				radio.audioService.reset();
				radio.audioService.setSoundType(Radio127520.getSoundType());
				Radio127520.getSoundType();
				// The adapter switches to the service list too, so the screen matches what the
				// service plays.
				PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(serviceList);
				}
			}
			Radio127520.getSoundType();
			if (radio.pendingSync) {
				radio.refreshNowPlaying();
				radio.refreshShareIntent();
			}
		}
	}
	@Override
	public final void onServiceDisconnected(ComponentName comp) {
		// Only the flag is cleared; audioService keeps its last reference.
		radio.serviceBound = false;
	}
}
