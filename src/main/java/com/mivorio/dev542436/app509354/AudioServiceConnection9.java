/*
 * Binds Radio127524 to the playback service, recording the service and a connected flag and then
 * refreshing the playback UI. It lines up the activity's playlist with the service's copy,
 * adopting the service's instance when they match and pushing its own when the service has none. A
 * pending list refresh then starts the first track.
 */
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
        // ClassCastException here if the binder is not a ServiceBinder wrapping an AudioService.
        this.activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.activity.serviceConnected = true;
        this.activity.updatePlaybackUi();
        // The time display blinks only when this activity's playback is active and the service
        // reports Paused.
        if (this.activity.audioService != null && this.activity.isPlaybackActive() && this.activity.audioService.getState() == PlaybackState.Paused) {
            Radio127524.startTimeBlink(this.activity);
        }

        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist playlist = this.activity.audioService.getPlaylist();
            if (playlist != null && playlist.size() != 0) {
                // A mismatching non-empty service playlist is left as is; the activity keeps its
                // own list and the adapter is not updated.
                if (this.activity.playlist.matches(playlist)) {
                    this.activity.playlist = playlist;
                    this.activity.audioService.refresh();
                    PlaylistAdapter listAdapter = (PlaylistAdapter) this.activity.getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.setPlaylist(playlist);
                    }
                }
            } else {
                // An empty or null service playlist is replaced by the activity's list, followed
                // by a refresh.
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refresh();
            }

            // Cleared only after the first track has been started, so each request plays once.
            if (this.activity.needsListRefresh) {
                Radio127524.playFirstTrack(this.activity);
                this.activity.needsListRefresh = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only serviceConnected changes; the stored audioService reference is kept.
        this.activity.serviceConnected = false;
    }

    final Radio127524 activity;
}
