package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection4 implements ServiceConnection {
    final Radio127529 radio;

    PlaybackServiceConnection4(Radio127529 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {

        // Get the service object.
        ServiceBinder binder = (ServiceBinder) service;
        // The binder must be a ServiceBinder; any other type throws ClassCastException.
        radio.audioService = (AudioService) binder.getService();
        radio.serviceBound = true;

        // Check the connection state and update the UI.
        radio.isConnected();
        radio.updatePlaybackUi();

        // Was paused.
        if ((radio.audioService != null) && radio.isPlayingPlaylist()) {
            if (radio.audioService.getState() == PlaybackState.Paused) {
                radio.restorePausedState();
            }
        }

        // Check that we have the same playlist.
        if ((radio.playlist != null) && (radio.audioService != null)) {
            Playlist service_playlist = radio.audioService.getPlaylist();
            // A missing or empty service playlist is replaced by ours, and the service is reset.
            if ((service_playlist == null) || (service_playlist.size() == 0)) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.reset();
                radio.audioService.setCacheEnabled(radio.getCacheEnabled());
            } else if (radio.playlist.matches(service_playlist)) {
                // On a match, the service's instance replaces ours, so both hold one object, and
                // the adapter shows it. A different non-empty service playlist is left as it is.
                radio.playlist = service_playlist;

                radio.audioService.reset();
                radio.audioService.setCacheEnabled(radio.getCacheEnabled());
                radio.getCacheEnabled();

                // Refresh the list.
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(service_playlist);
                }
            }

            // Do cache sync?
            radio.getCacheEnabled();
            // The flag is cleared before the sync starts, so each request runs the sync once.
            if (radio.playlistNeedsSync) {
                radio.clearPlaylistSync();
                radio.setupCacheSync();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the bound flag is reset; audioService keeps its last reference.
        radio.serviceBound = false;
    }
}
