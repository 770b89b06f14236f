package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection10 implements ServiceConnection {
    AudioServiceConnection10(Radio127525 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        ServiceBinder serviceBinder = (ServiceBinder) binder;
        AudioService service = (AudioService) serviceBinder.getService();
        this.activity.audioService = service;
        this.activity.serviceBound = true;
        this.activity.initTrackTiming();
        this.activity.updateNowPlaying();
        if (this.activity.audioService != null && this.activity.isPlayingThisPlaylist() && this.activity.audioService.getPlaybackState() == PlaybackState.Paused) {
            this.activity.initNowPlayingPanel();
        }

        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist playlist = this.activity.audioService.getPlaylist();
            if (playlist != null && playlist.size() != 0) {
                if (this.activity.playlist.updateFrom(playlist)) {
                    this.activity.playlist = playlist;
                    this.activity.audioService.prepare();
                    this.activity.audioService.setCurrentIndex(this.activity.getCurrentIndex());
                    this.activity.getCurrentIndex();
                    PlaylistAdapter listAdapter = (PlaylistAdapter) this.activity.getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.setPlaylist(playlist);
                    }
                }
            } else {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.prepare();
                this.activity.audioService.setCurrentIndex(this.activity.getCurrentIndex());
            }

            this.activity.getCurrentIndex();
            if (this.activity.needsListRefresh) {
                this.activity.finishListRefresh();
                this.activity.selectCurrentTrack();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.activity.serviceBound = false;
    }

    final Radio127525 activity;
}
