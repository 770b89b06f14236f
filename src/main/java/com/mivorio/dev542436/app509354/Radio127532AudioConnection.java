/*
 * Handles Radio127532's bind to the audio service. On connect it stores the service and sets
 * serviceBound, then refreshes the playback controls. It then reconciles the service's playlist
 * with the screen's: the service takes the screen's playlist when it has none, and the screen
 * takes the service's copy when the two match. On disconnect only the flag is cleared, and
 * audioService keeps the last reference.
 */
package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Radio127532 to the audio service. A service without a playlist is given the screen's; a
 * service that already holds this screen's playlist keeps its copy, which the screen then shows.
 */
final class Radio127532AudioConnection implements ServiceConnection {
    final Radio127532 radio;

    Radio127532AudioConnection(Radio127532 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The binder is cast to ServiceBinder, so any other binder type makes the cast throw
        // ClassCastException.
        this.radio.audioService = (AudioService)((ServiceBinder)service).getService();
        this.radio.serviceBound = true;
        // The controls are refreshed from the service before the playlists are reconciled.
        this.radio.updatePlaybackUi();
        // While paused on this screen's playlist the time label blinks.
        if (this.radio.isPlayingThisPlaylist() && this.radio.audioService.getState() == PlaybackState.Paused) {
            Radio127532.startProgressIndicator(this.radio);
        }
        // Without a screen playlist there is nothing to reconcile. A service playlist that neither
        // is empty nor matches the screen's is also left alone.
        if (this.radio.playlist != null) {
            Playlist servicePlaylist = this.radio.audioService.getPlaylist();
            // An empty service playlist counts as having none and is overwritten.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.refresh();
            } else if (servicePlaylist != this.radio.playlist && servicePlaylist.matches(this.radio.playlist)) {
                // The service's copy carries the current track, so it replaces the screen's.
                this.radio.playlist = servicePlaylist;
                // The adapter is pointed at the same object too, so the list and the field agree.
                // A null adapter is skipped.
                PlaylistAdapter adapter = (PlaylistAdapter)this.radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // audioService stays set here, so only serviceBound records that the connection was lost.
        this.radio.serviceBound = false;
    }
}
