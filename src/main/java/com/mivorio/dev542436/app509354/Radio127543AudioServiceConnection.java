/*
 * Stores the AudioService on Radio127543 and reconciles playlists on connect. The service gets the
 * screen's list when it has none or an empty one. A distinct service playlist that matches the
 * screen's replaces the screen's and its adapter's. When paused on this playlist, the time starts
 * blinking. A disconnect only clears bound, so audioService keeps the last reference.
 */
package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Radio127543 to the audio service. A service without a playlist is given the screen's; a
 * service that already holds this screen's playlist keeps its copy, which the screen then shows.
 */
final class Radio127543AudioServiceConnection implements ServiceConnection {
    final Radio127543 radio;

    Radio127543AudioServiceConnection(Radio127543 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The cast assumes the binder is a ServiceBinder. Any other binder throws
        // ClassCastException.
        radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        radio.bound = true;
        radio.updateNowPlaying();
        // While paused on this screen's playlist the time display blinks.
        if (radio.isPlaylistActive() && radio.audioService.getState() == PlaybackState.Paused) {
            radio.startTimeBlink();
        }

        if (radio.playlist != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            // An empty service playlist counts as none, so the screen's list is pushed and refresh
            // is called.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
            } else if (servicePlaylist != radio.playlist && servicePlaylist.matches(radio.playlist)) {
                // The service's copy carries the current track, so it replaces the screen's.
                radio.playlist = servicePlaylist;
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.bound = false;
    }
}
