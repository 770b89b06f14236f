/*
 * Connects radio to the playback service once it binds. It stores the service, refreshes the
 * now-playing display and starts the progress controller for a paused playlist. It then makes
 * radio and the service share one playlist, and plays track 0 if a sync was pending. Disconnecting
 * only clears serviceBound.
 */
package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioPlaybackServiceConnection implements ServiceConnection {
	final Radio127512 radio;
	RadioPlaybackServiceConnection(Radio127512 radio) {
		this.radio = radio;
	}
	
	public void onServiceConnected(ComponentName name, IBinder s) {
		    radio.audioService = (AudioService)((ServiceBinder)s).getService();
		    radio.serviceBound = true;
		    radio.updateNowPlaying();
		    // The time display blinks only if the service is paused and isPlayingPlaylist holds.
		    if(radio.audioService != null && radio.isPlayingPlaylist()) {
		        if(radio.audioService.getState() == PlaybackState.Paused) {
		            radio.progressController.start();
		        }
		    }
		    if(radio.playlist != null && radio.audioService != null) {
		    	final Playlist playlist = radio.audioService.getPlaylist();
		        // A missing or empty service playlist is replaced by ours, and then autoplay is
		        // turned off.
		        if(playlist == null || playlist.size() == 0) {
		            radio.audioService.setPlaylist(radio.playlist);
		            radio.audioService.refresh();
		            radio.audioService.setAutoPlay(false);
		        } else {
		            // When the service's playlist matches ours, radio adopts the service's
		            // instance and hands it to the adapter, so both read the same object. A
		            // playlist that doesn't match is left in the service untouched.
		            if (radio.playlist.matches(playlist)) {
		            	radio.playlist = playlist;
		                radio.audioService.refresh();
		                radio.audioService.setAutoPlay(false);
		                final PlaylistAdapter ad = (PlaylistAdapter)radio.getListAdapter();
		                if (ad != null) {
		                	ad.setPlaylist(playlist);
		                }
		            }
		        }
		        // pendingSync is acted on only when radio has a playlist. It is cleared after
		        // playTrack(0), so a later reconnect does not start the track again.
		        if(radio.pendingSync) {
		            radio.playTrack(0);
		            radio.pendingSync = false;
		        }
		    }
	}
	public void onServiceDisconnected(ComponentName name) {
		radio.serviceBound = false;
	}
}
