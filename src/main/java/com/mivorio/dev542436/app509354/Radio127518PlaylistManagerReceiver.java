/*
 * Completes playlist manager work for a Radio127518 activity. PLAYLIST_LOADED and
 * PLAYLIST_EXPANDED run the same sequence. Each decides whether the service should follow,
 * installs the manager's playlist with repeat OFF and the activity's playlist mode, syncs and
 * redraws, then hands the playlist to the service. LOADED also saves the playlist and refreshes
 * the playback UI, while EXPANDED always hides the progress action. NOT_LOADED starts an expand,
 * and SAVED returns early.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles playlist manager results. Loaded or expanded playlists are read from the manager's
 * static holder, because the broadcast carries no playlist.
 */
public class Radio127518PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * The activity whose playlist, service and views are updated. It is set once in the
     * constructor.
     */
    final Radio127518 activity;

    public Radio127518PlaylistManagerReceiver(Radio127518 activity1) {
        super();
        activity = activity1;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev542436.app509354.Radio127518.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Example: a service holding playlist X while the activity shows X gives true, so the
            // new list replaces X in the service. A service holding another playlist Y gives
            // false, and the service keeps Y.
            boolean serviceSynced = true;
            // Computed before activity.playlist is replaced. It is true when the service has no
            // playlist or one matching the old list, so the service then follows the new list.
            // When true, audioService is non-null.
            if (activity.audioService == null || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().matches(activity.playlist)) {
                serviceSynced = false;
            }
            // Repeat is reset to OFF on every load, overriding whatever the manager's playlist
            // carried.
            RepeatMode defaultRepeat = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist loadedPlaylist = Radio127518_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(defaultRepeat);
                activity.playlist.setPlaylistMode(playlistMode);
                // The modes are applied before syncServicePlaylist and refreshList, so both see
                // the final settings.
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                // Only the loaded path saves. The expanded branch below has no save call.
                activity.savePlaylist();
                if (serviceSynced) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.refreshPlaybackUi();
                // The clock blink resumes only when the service is paused on this activity's
                // playlist, and it is checked after refreshPlaybackUi.
                if (activity.audioService != null && activity.isPlaylistPlaying()
                        && activity.audioService.getState() == PlaybackState.Paused) {
                    activity.startTimeBlinking();
                }
            }
        } else {
            if ("com.mivorio.dev542436.app509354.Radio127518.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No usable saved playlist, so the list is rebuilt from resources.
                activity.expandPlaylist();
                // Returning here skips the remaining action checks.
                return;
            }
            if ("com.mivorio.dev542436.app509354.Radio127518.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Uses the same rule as the loaded branch and is likewise evaluated before
                // activity.playlist is replaced.
                boolean serviceSynced = true;
                if (activity.audioService == null || activity.audioService.getPlaylist() != null
                        && !activity.audioService.getPlaylist().matches(activity.playlist)) {
                    serviceSynced = false;
                }
                RepeatMode defaultRepeat = RepeatMode.OFF;
                PlaylistMode playlistMode = activity.getPlaylistMode();
                Playlist expandedPlaylist = Radio127518_PlaylistManager.getCurrentPlaylist();
                if (expandedPlaylist != null) {
                    activity.playlist = expandedPlaylist;
                    activity.playlist.setRepeatMode(defaultRepeat);
                    activity.playlist.setPlaylistMode(playlistMode);
                    activity.syncServicePlaylist(activity.playlist);
                    activity.refreshList(activity.getListView());
                    if (serviceSynced) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refresh();
                    }
                }
                // The spinner is hidden even if the manager's holder returned null.
                activity.hideProgressAction();
            } else {
                if ("com.mivorio.dev542436.app509354.Radio127518.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                    // SAVED needs no work, so it returns before the ERROR check.
                    return;
                }
                if ("com.mivorio.dev542436.app509354.Radio127518.PlaylistManager.broadcast.ERROR".equals(action)) {
                    String status = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS");
                    if (status != null) {
                        // valueOf throws on an unknown status name. Only ERROR_EXPANDING needs
                        // action: the refresh spinner is stopped.
                        switch (PlaylistStatus.valueOf(status)) {
                            // Any other status leaves the progress action as it is.
                            case ERROR_EXPANDING:
                                activity.hideProgressAction();
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }
}
