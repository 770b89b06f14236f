/*
 * Picks up the list published by Radio127544_PlaylistManager on LOADED or EXPANDED. It forces
 * repeat off, applies the screen's mode, syncs, rebuilds the list view and, when needReset holds,
 * hands the list to the service. LOADED also saves, refreshes the title and restarts the indicator
 * for a paused service. NOT_LOADED falls back to expandPlaylist, and EXPANDED or an
 * ERROR_EXPANDING status hides the refresh spinner.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlists that Radio127544_PlaylistManager hands over through its static current
 * playlist, then refreshes the list and the player.
 */
public class Radio127544PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * The screen whose playlist field is replaced and whose helpers rebuild, save and show it.
     */
    final Radio127544 activity;

    public Radio127544PlaylistManagerReceiver(Radio127544 activity) {
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent) {
        // Starts true and is cleared only when the service is missing or on another list.
        boolean needReset = true;
        String action = intent.getAction();
        if ("com.mivorio.dev542436.app509354.Radio127544.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // No reset without a service, or when the service holds another playlist than the
            // current one. A service with no playlist is still reset.
            if ((this.activity.audioService == null) || ((this.activity.audioService.getPlaylist() != null) && (!this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)))) {
                needReset = false;
            }
            // A new playlist always gets repeat OFF and the activity's current mode.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = this.activity.getPlaylistMode();
            // A null current playlist skips every step below, leaving the old playlist and the
            // service as they were.
            Playlist newPlaylist = Radio127544_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                this.activity.playlist = newPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                this.activity.syncPlayerPlaylist(this.activity.playlist);
                this.activity.refreshList(this.activity.getListView());
                // The loaded playlist is written back through the manager.
                this.activity.savePlaylist();
                // Example: if the service's playlist is null, needReset stays true and the service
                // gets the new list plus refresh(). If it holds another screen's list, it keeps
                // that list.
                if (needReset) {
                    // needReset being true means audioService is non-null, because a null service
                    // clears it above.
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
                // Runs whether or not the service took the list.
                this.activity.updateNowPlaying();
                // A paused service on this list restarts the indicator, so the time blinks again
                // after the reload.
                if ((this.activity.audioService != null) && (this.activity.isPlayingThisPlaylist()) && (this.activity.audioService.getState() == PlaybackState.Paused)) {
                    this.activity.startProgressIndicator();
                }
            }
        } else if ("com.mivorio.dev542436.app509354.Radio127544.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // With no usable saved copy, the playlist is rebuilt from the resource arrays.
            this.activity.expandPlaylist();
        } else if ("com.mivorio.dev542436.app509354.Radio127544.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same decision as for LOADED, made before the playlist field is replaced, so it
            // compares against the old list.
            if ((this.activity.audioService == null) || ((this.activity.audioService.getPlaylist() != null) && (!this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)))) {
                needReset = false;
            }
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = this.activity.getPlaylistMode();
            Playlist newPlaylist = Radio127544_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                this.activity.playlist = newPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                this.activity.syncPlayerPlaylist(this.activity.playlist);
                // Unlike LOADED, no save, title refresh or indicator step follows.
                this.activity.refreshList(this.activity.getListView());
                if (needReset) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
            }
            // The spinner is hidden even when no playlist came back.
            this.activity.hideRefreshProgress();
        } else if (!"com.mivorio.dev542436.app509354.Radio127544.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.mivorio.dev542436.app509354.Radio127544.PlaylistManager.broadcast.ERROR".equals(action)) {
            // Only an ERROR_EXPANDING status hides the spinner; PLAYLIST_SAVED needs nothing.
            // valueOf throws on an unknown status string.
            String statusString = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS");
            // A missing status extra skips the switch entirely.
            if (statusString != null) {
                switch (PlaylistStatus.valueOf(statusString)) {
                    case ERROR_EXPANDING:
                    this.activity.hideRefreshProgress();
                    break;
                    default:
                    break;
                }
            }
        }
    }
}
