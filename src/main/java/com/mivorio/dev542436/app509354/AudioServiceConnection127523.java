/*
 * Binding to the audio service hands its instance to Radio127523, marks it bound and refreshes the
 * playback UI, then brings the radio and the service onto one playlist. If the service already
 * holds a non-empty playlist that matches the radio's, the radio adopts the service's object and
 * the list adapter is pointed at it. If the service holds none, the radio's playlist is pushed
 * into it. Disconnecting only clears serviceBound and leaves audioService set.
 */
package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection127523 implements ServiceConnection {
    final Radio127523 radio;

    AudioServiceConnection127523(Radio127523 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        this.radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.radio.serviceBound = true;
        this.radio.updatePlaybackUi();
        // A paused service with the radio's playlist active restarts the progress blink.
        if ((this.radio.audioService != null) && (this.radio.isPlaylistActive())) {
            PlaybackState state = this.radio.audioService.getState();
            if (state == PlaybackState.Paused) {
                this.radio.startProgressBlink();
            }
        }
        if ((this.radio.playlist != null) && (this.radio.audioService != null)) {
            Playlist servicePlaylist = this.radio.audioService.getPlaylist();
            if ((servicePlaylist != null) && (servicePlaylist.size() != 0)) {
                // A non-empty service playlist that does not match leaves both sides unchanged.
                if (this.radio.playlist.matches(servicePlaylist)) {
                    this.radio.playlist = servicePlaylist;
                    this.radio.audioService.refresh();
                    PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.refresh();
            }
            // A pending sync starts track 0 once the service playlist is settled, then is cleared.
            if (this.radio.pendingPlaylistSync) {
                this.radio.playTrack(0);
                this.radio.pendingPlaylistSync = false;
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        this.radio.serviceBound = false;
    }
}
