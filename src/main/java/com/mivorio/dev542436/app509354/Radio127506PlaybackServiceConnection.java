package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio127506PlaybackServiceConnection implements ServiceConnection {
    final Radio127506 radio;
    Radio127506PlaybackServiceConnection(Radio127506 radio) {
        this.radio = radio;
    }
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder; any other type throws ClassCastException.
        radio.audioService = (AudioService)((ServiceBinder)service).getService();
        radio.serviceBound = true;
        radio.updateNowPlaying();
        // While the service is paused on this playlist the time display blinks.
        if (radio.audioService != null && radio.isServicePlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
            radio.startTimeBlink();
        }

        // Without both a local playlist and the service, nothing is synced.
        if (radio.playlist == null || radio.audioService == null) {
            return;
        }

        Playlist playlist = radio.audioService.getPlaylist();

        // A null or empty service playlist takes the local one and starts playback; another copy of
        // this playlist replaces the local list and the adapter's list.
        if (playlist != null && playlist.size() != 0) {
            if (playlist != radio.playlist && playlist.matches(radio.playlist)) {
                radio.playlist = playlist;
                radio.audioService.refresh();
                radio.audioService.setAutoPlay(false);
                PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
        } else {
            radio.audioService.setPlaylist(radio.playlist);
            radio.audioService.refresh();
            radio.audioService.setAutoPlay(false);
        }

        // A sync that was put off runs only now that the service is bound.
        if (radio.pendingSync) {
            radio.playTrack(0);
            radio.pendingSync = false;
        }
    }
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService still holds its last reference.
        radio.serviceBound = false;
    }
}
