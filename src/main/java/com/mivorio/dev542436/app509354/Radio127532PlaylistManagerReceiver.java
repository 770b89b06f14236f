/*
 * Each LOADED or EXPANDED broadcast pulls its result from
 * Radio127532_PlaylistManager.getCurrentPlaylist rather than from the intent. The result gets the
 * default repeat mode and the activity's current playlist mode, then goes to syncServicePlaylist
 * and refreshList. Whether the bound service is also handed the playlist is decided from the old
 * playlist, before the swap. ERROR broadcasts act only on ERROR_EXPANDING, and PLAYLIST_SAVED
 * changes nothing.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives playlist manager results. It replaces the activity's playlist, reconciles it with the
 * service and redraws the list. A failed load falls back to expanding.
 */
public class Radio127532PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * The activity whose playlist field, views and service reference are read and replaced. It is
     * fixed at construction.
     */
    final Radio127532 activity;

    public Radio127532PlaylistManagerReceiver(Radio127532 radio127532) {
        this.activity = radio127532;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Starts true and can only be lowered. It matters only in the LOADED and EXPANDED
        // branches.
        boolean updateService = true;
        String action = intent.getAction();
        if ("com.mivorio.dev542436.app509354.Radio127532.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Decided before the playlist is replaced. The service gets the new playlist only if
            // it is bound and either has no playlist or is on the activity's current one.
            if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
                // For example, with the service unbound the flag becomes false. A bound service
                // with no playlist keeps it true. A service on a playlist that isSamePlaylist
                // rejects against the activity's sets it false, so a service playing another
                // playlist is not switched.
                updateService = false;
            }
            // The repeat mode always restarts at the default. The playlist mode is read from the
            // activity before the field is replaced, so it carries over.
            RepeatMode repeatMode = Radio127532.defaultRepeatMode();
            PlaylistMode playlistMode = this.activity.getPlaylistMode();
            // A null result skips the block and leaves the old playlist, the service and the list
            // unchanged.
            Playlist playlist = Radio127532_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                Radio127532.syncServicePlaylist(this.activity, this.activity.playlist);
                Radio127532.refreshList(this.activity, this.activity.getListView());
                // LOADED saves the playlist back. EXPANDED does not, because expandPlaylist asked
                // the manager to save after expanding.
                this.activity.savePlaylist();
                if (updateService) {
                    // updateService can only be true when audioService was non-null at the check
                    // above.
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
                // The results of isSeekable and showsElapsedTime are discarded. updatePlaybackUi
                // then redraws the controls.
                Radio127532.isSeekable();
                Radio127532.showsElapsedTime();
                this.activity.updatePlaybackUi();
                if (this.activity.audioService != null && this.activity.isPlayingThisPlaylist() && this.activity.audioService.getState() == PlaybackState.Paused) {
                    // A paused service restarts the progress indicator.
                    Radio127532.startProgressIndicator(this.activity);
                }
                // Called last, after the service and the list hold the new playlist. Its result is
                // discarded.
                Radio127532.usesAudioCache();
            }
        } else if ("com.mivorio.dev542436.app509354.Radio127532.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No playlist changes here. In this receiver only PLAYLIST_EXPANDED and an
            // ERROR_EXPANDING status hide the refresh spinner.
            this.activity.expandPlaylist();
        } else if ("com.mivorio.dev542436.app509354.Radio127532.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // This is the same decision as for LOADED, again taken before the playlist field is
            // replaced.
            if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
                updateService = false;
            }
            RepeatMode repeatMode = Radio127532.defaultRepeatMode();
            PlaylistMode playlistMode = this.activity.getPlaylistMode();
            Playlist playlist = Radio127532_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                Radio127532.syncServicePlaylist(this.activity, this.activity.playlist);
                Radio127532.refreshList(this.activity, this.activity.getListView());
                // Besides skipping the save, EXPANDED leaves the seek, time and progress indicator
                // controls untouched.
                if (updateService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
                Radio127532.usesAudioCache();
            }
            // The spinner is hidden even when no playlist came back.
            this.activity.hideRefreshProgress();
        } else if (!"com.mivorio.dev542436.app509354.Radio127532.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.mivorio.dev542436.app509354.Radio127532.PlaylistManager.broadcast.ERROR".equals(action)) {
            // Only the ERROR action reaches here. PLAYLIST_SAVED and unknown actions fall through
            // every branch.
            String status = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS");
            // A missing STATUS extra is ignored.
            if (status != null) {
                // valueOf throws on an unknown name. Only ERROR_EXPANDING hides the spinner.
                switch (PlaylistStatus.valueOf(status)) {
                    case ERROR_EXPANDING: {
                        this.activity.hideRefreshProgress();
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }
}
