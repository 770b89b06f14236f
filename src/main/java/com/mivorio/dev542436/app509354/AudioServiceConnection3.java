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
        this.radio.updateNowPlaying();
        if (this.radio.audioService != null && this.radio.isPlayingThisPlaylist()) {
            PlaybackState recoveredState = this.radio.audioService.getState();
            // A service found paused on this playlist makes the time blink right after binding.
            if (recoveredState == PlaybackState.Paused) {
                this.radio.startProgressIndicator();
            }
        }
        if (this.radio.playlist != null && this.radio.audioService != null) {
            Playlist servicePlaylist = this.radio.audioService.getPlaylist();
            // A non-empty service playlist that is another copy of this one replaces the activity's
            // and the adapter's.
            // A null or empty one is replaced by the activity's playlist instead.
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                if (this.radio.playlist != servicePlaylist && servicePlaylist.matches(this.radio.playlist)) {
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
            // Pending work runs only when both playlist and service exist, with sync before
            // playback.
            if (this.radio.pendingSync) {
                this.radio.refreshList(this.radio.getListView());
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
