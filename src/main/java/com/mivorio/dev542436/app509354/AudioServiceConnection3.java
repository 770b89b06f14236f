package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection3 implements ServiceConnection {
    final Radio127544 radio;

    AudioServiceConnection3(Radio127544 radio127544) {
        this.radio = radio127544;
    }

    /**
     * The binder must be a ServiceBinder whose service is an AudioService, or the casts throw.
     */
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.radio.serviceBound = true;
        Radio127544.syncPlaybackState();
        this.radio.updateNowPlaying();
        if (this.radio.audioService != null && this.radio.isPlayingThisPlaylist()) {
            PlaybackState recoveredState = this.radio.audioService.getPlaybackState();
            // A service found paused on this playlist is resumed right after binding.
            if (recoveredState == PlaybackState.Paused) {
                Radio127544.resumePlayback(this.radio);
            }
        }
        if (this.radio.playlist != null && this.radio.audioService != null) {
            Playlist servicePlaylist = this.radio.audioService.getPlaylist();
            // A non-empty service playlist that differs replaces the activity's and the adapter's.
            // A null or empty one is replaced by the activity's playlist instead.
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                if (this.radio.playlist.differsFrom(servicePlaylist)) {
                    this.radio.playlist = servicePlaylist;
                    this.radio.audioService.reload();
                    this.radio.audioService.setPlaylistKey(Radio127544.getPlaylistKey());
                    Radio127544.getPlaylistKey();
                    PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.reload();
                this.radio.audioService.setPlaylistKey(Radio127544.getPlaylistKey());
            }
            Radio127544.getPlaylistKey();
            // Pending work runs only when both playlist and service exist, with sync before
            // playback.
            if (this.radio.pendingSync) {
                Radio127544.runPendingSync(this.radio);
                Radio127544.runPendingPlayback(this.radio);
            }
        }
    }

    /**
     * Only the bound flag is cleared. audioService keeps its last value.
     */
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.radio.serviceBound = false;
    }
}
