/*
 * Handles the playback service binding for Radio127525. It stores the service on the activity,
 * refreshes the now-playing display, and then reconciles the activity's playlist with the one held
 * by the service. The activity's audioService, serviceBound, playlist and needsListRefresh fields
 * are the state it shares with the activity.
 */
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
        // The binder must be a ServiceBinder; any other binder throws ClassCastException here.
        ServiceBinder serviceBinder = (ServiceBinder) binder;
        AudioService service = (AudioService) serviceBinder.getService();
        this.activity.audioService = service;
        this.activity.serviceBound = true;
        this.activity.updateNowPlaying();
        // Blinking starts only when the service is paused on this activity's own playlist, and
        // only after updateNowPlaying has refreshed the display.
        if (this.activity.audioService != null && this.activity.isPlayingThisPlaylist() && this.activity.audioService.getState() == PlaybackState.Paused) {
            this.activity.startTimeBlink();
        }

        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist playlist = this.activity.audioService.getPlaylist();
            // A non-empty service playlist that matches replaces the activity's copy, so both hold
            // one instance. A mismatch leaves both lists alone, and an empty or absent one is
            // overwritten with the activity's list.
            if (playlist != null && playlist.size() != 0) {
                if (this.activity.playlist.matches(playlist)) {
                    this.activity.playlist = playlist;
                    this.activity.audioService.refresh();
                    PlaylistAdapter listAdapter = (PlaylistAdapter) this.activity.getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.setPlaylist(playlist);
                    }
                }
            } else {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refresh();
            }

            // The flag is cleared only after playTrack(0) has been called, and only when a
            // playlist exists; otherwise it stays set.
            if (this.activity.needsListRefresh) {
                this.activity.playTrack(0);
                this.activity.needsListRefresh = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService keeps its last reference.
        this.activity.serviceBound = false;
    }

    final Radio127525 activity;
}
