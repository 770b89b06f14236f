package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection implements ServiceConnection {
    final Radio127530 radio;

    PlaylistServiceConnection(Radio127530 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {

        // Get the service object.
        ServiceBinder binder = (ServiceBinder) service;
        // The binder must be a ServiceBinder; any other type throws ClassCastException.
        radio.audioService = (AudioService) binder.getService();
        radio.serviceConnected = true;

        // Update the UI.
        radio.updatePlaybackUi();

        // Paused on our playlist: the time text blinks.
        if ((radio.audioService != null) && radio.isPlayingThisPlaylist()) {
            if (radio.audioService.getState() == PlaybackState.Paused) {
                radio.startBlinking();
            }
        }

        // Check that we have the same playlist.
        if ((radio.playlist != null) && (radio.audioService != null)) {
            Playlist service_playlist = radio.audioService.getPlaylist();
            // A missing or empty service playlist is replaced by ours, and the service refreshed.
            if ((service_playlist == null) || (service_playlist.size() == 0)) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
            } else if (radio.playlist.matches(service_playlist)) {
                // On a match, the service's instance replaces ours, so both hold one object, and
                // the adapter shows it. A different non-empty service playlist is left as it is.
                radio.playlist = service_playlist;

                radio.audioService.refresh();

                // Refresh the list.
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(service_playlist);
                }
            }

            // The flag is cleared before track 0 starts, so each request plays it once.
            if (radio.restoreSelection) {
                radio.restoreSelection = false;
                radio.playTrack(0);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the bound flag is reset; audioService keeps its last reference.
        radio.serviceConnected = false;
    }
}
