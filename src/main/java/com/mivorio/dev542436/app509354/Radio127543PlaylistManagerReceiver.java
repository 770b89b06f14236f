/*
 * Installs playlists that Radio127543_PlaylistManager publishes through its static
 * getCurrentPlaylist. The list goes into the activity, and into the audio service only when the
 * service has no list or already held this screen's old one. LOADED and EXPANDED share the same
 * steps: take the manager's list, force repeat off, apply the screen's mode, sync, rebuild the
 * list view and maybe hand the list to the service. LOADED also saves and restores the pause
 * blink. NOT_LOADED falls back to expandPlaylist, and both EXPANDED and an ERROR_EXPANDING status
 * end the refresh spinner.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reacts to playlist manager broadcasts by installing the loaded or expanded playlist into the
 * activity and the service.
 */
public class Radio127543PlaylistManagerReceiver extends BroadcastReceiver {

    /**
     * The screen whose playlist field is replaced and whose helpers rebuild the list and save it.
     */
    final Radio127543 activity;

    public Radio127543PlaylistManagerReceiver(Radio127543 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev542436.app509354.Radio127543.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced, so it compares against the old list.
            // It is true when the service has no playlist or holds the old one.
            boolean playerIsForThisPlaylist = (activity.audioService != null &&
                    ((activity.audioService.getPlaylist() == null) ||
                            (activity.audioService.getPlaylist() != null &&
                                    activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))));
            // Read before the swap, so the mode in effect now is carried over to the incoming
            // list.
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist tmpPlaylist = Radio127543_PlaylistManager.getCurrentPlaylist();
            // A null current playlist leaves the old playlist, the list view and the service
            // untouched.
            if (tmpPlaylist != null) {
                activity.playlist = tmpPlaylist;
                // Repeat is forced OFF and this screen's playlist mode is applied to whatever the
                // manager loaded.
                activity.playlist.setRepeatMode(RepeatMode.OFF);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncPlaylist(activity.playlist);
                activity.updateList(activity.getListView());
                // The loaded playlist is saved straight back through the manager.
                activity.savePlaylist();
                if (playerIsForThisPlaylist) {
                    // The service gets the new list only when it was free or on the old one; a
                    // service holding another list keeps it.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                // The title is refreshed whether or not the service took the list.
                activity.updateNowPlaying();
                if (activity.audioService != null) {
                    // Checked after the service may have been given the new list, so a paused
                    // service on this list starts the time blink again.
                    boolean isPlaylistActive = (activity.isPlaylistActive());
                    if (isPlaylistActive) {
                        PlaybackState state = activity.audioService.getState();
                        if (state == PlaybackState.Paused)
                            activity.startTimeBlink();
                    }
                }
            }
        } else if ("com.mivorio.dev542436.app509354.Radio127543.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Nothing could be loaded, so the playlist is rebuilt from the resource arrays.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev542436.app509354.Radio127543.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same test as for LOADED, also made before activity.playlist is replaced, so it
            // compares against the old list.
            boolean playerIsForThisPlaylist = (activity.audioService != null &&
                    ((activity.audioService.getPlaylist() == null) ||
                            (activity.audioService.getPlaylist() != null &&
                                    activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))));
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist tmpPlaylist = Radio127543_PlaylistManager.getCurrentPlaylist();
            if (tmpPlaylist != null) {
                activity.playlist = tmpPlaylist;
                activity.playlist.setRepeatMode(RepeatMode.OFF);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncPlaylist(activity.playlist);
                activity.updateList(activity.getListView());
                // No save here; the expand request already asked the manager to save afterwards.
                if (playerIsForThisPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // The spinner is hidden even when no playlist came back.
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev542436.app509354.Radio127543.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.mivorio.dev542436.app509354.Radio127543.PlaylistManager.broadcast.ERROR".equals(action)) {
            // The status must be a PlaylistStatus constant name; a missing extra skips the switch.
            String status = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS");
            if (status != null) {
                // valueOf throws on an unknown status name. Only a failed expansion clears the
                // spinner.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                // ERROR_EXPANDING is the only status acted on; every other error leaves the
                // spinner as it is.
                switch (playlistStatus) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
