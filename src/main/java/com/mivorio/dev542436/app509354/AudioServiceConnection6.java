/*
 * Binds a Radio127509 screen to the playback service. On connect it stores the service, marks it
 * bound, refreshes the playback UI and reconciles the screen's playlist with the service's. A
 * service with no playlist is given the screen's. A different playlist object that matches is
 * adopted by the screen and its list adapter. A pending sync then plays the first track once.
 * Disconnect only clears serviceBound, so audioService keeps its last reference.
 */
package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to the audio playback service for Radio127509.
 */
final class AudioServiceConnection6 implements ServiceConnection {

    final Radio127509 radio;

    AudioServiceConnection6(Radio127509 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder; any other binder type throws ClassCastException on
        // this cast.
        this.radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.radio.serviceBound = true;
        Radio127509.isTimeDisplayEnabled();
        this.radio.refreshPlaybackUi();

        // While the service is paused on this playlist the time display blinks once the screen
        // reconnects.
        if (this.radio.audioService != null
                && this.radio.isServicePlayingPlaylist()
                && this.radio.audioService.getState() == PlaybackState.Paused) {
            this.radio.startTimeBlink();
        }

        if (this.radio.playlist != null && this.radio.audioService != null) {
            Playlist servicePlaylist = this.radio.audioService.getPlaylist();
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                // Service has empty playlist -- give it ours
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.refresh();
                this.radio.audioService.setAutoPlay(Radio127509.isAudioCacheEnabled());
            } else if (this.radio.playlist != servicePlaylist && this.radio.playlist.matches(servicePlaylist)) {
                // Adopting the service's instance makes both sides hold one object, so a later
                // reconnect takes neither branch above.
                this.radio.playlist = servicePlaylist;
                this.radio.audioService.refresh();
                this.radio.audioService.setAutoPlay(Radio127509.isAudioCacheEnabled());
                Radio127509.isAudioCacheEnabled();
                PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }

            Radio127509.isAudioCacheEnabled();

            // This check runs whichever branch ran above. The flag is cleared afterwards so one
            // pending sync plays the first track only once.
            if (this.radio.syncPending) {
                this.radio.playFirstTrack();
                this.radio.clearSyncPending();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.radio.serviceBound = false;
    }
}
