package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection9 implements ServiceConnection {
    AudioServiceConnection9(Radio127524 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.activity.serviceConnected = true;
        this.activity.initTrackTiming();
        this.activity.updatePlaybackUi();
        if (this.activity.audioService != null && this.activity.isPlaybackActive() && this.activity.audioService.getPlaybackState() == PlaybackState.Paused) {
            this.activity.initPlaybackChrome();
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
        this.activity.serviceConnected = false;
    }

    final Radio127524 activity;
}
